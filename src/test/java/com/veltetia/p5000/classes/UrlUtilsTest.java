package com.veltetia.p5000.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class UrlUtilsTest {

    @Test
    public void customerArgsDecodeValuesAndSkipOddItems() {
        assertEquals("a b", UrlUtils.getCustomerArgsValue("customer://x=1=2&videoUrl=a%20b", "videoUrl"));
        assertEquals(true, UrlUtils.getCustomerArgsValue("customer://play&videoUrl=v", "play"));
        assertNull(UrlUtils.getCustomerArgsValue("customer://x=1=2", "x"));
        assertNull(UrlUtils.getCustomerArgsValue("videoUrl=v", "videoUrl"));

        // parseUrlCustomerArgs keeps b=2=3 as the list [2, 3] instead, and drops the bare = item,
        // leaving three entries.
        Map<String, Object> args = UrlUtils.parseUrlCustomerArgs("customer://a=1&flag&b=2=3&=");
        assertEquals("1", args.get("a"));
        assertEquals(true, args.get("flag"));
        assertEquals(Arrays.asList("2", "3"), args.get("b"));
        assertEquals(3, args.size());
    }

    @Test
    public void webviewUrlSplitMatchesKeysInAnyCaseAndKeepsValues() {
        String url = "mapto://?ToLat=31.3&mapkey&tolocaltionname=West";
        // Keys are lowercased by urlSplit and matched without case by getParam; a key without =
        // maps to the empty string, values keep their case, and a URL without ? gives an empty
        // map.
        Map<String, String> params = com.yg.webview.utils.UrlUtils.urlSplit(url);
        assertEquals("31.3", params.get("tolat"));
        assertEquals("31.3", com.yg.webview.utils.UrlUtils.getParam(url, "toLat"));
        assertEquals("", params.get("mapkey"));
        assertEquals("West", params.get("tolocaltionname"));
        assertEquals(0, com.yg.webview.utils.UrlUtils.urlSplit("mapto://nothing").size());
    }
}
