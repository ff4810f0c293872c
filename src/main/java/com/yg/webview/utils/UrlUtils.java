/*
 * Turns the query part of a URL into a map of lowercased parameter names to raw values, with no
 * percent-decoding, and looks single parameters up in it.
 */
package com.yg.webview.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * 获取URL参数
     */
    public static String getParam(String  url, String param) {
        Map<String, String> map = urlSplit(url);
        // Lookup ignores case but values keep theirs: "p?Id=5" asked for "ID" gives "5".
        return map.get(param.toLowerCase());
    }

    private static String truncateUrlPage(String strURL) {
        String strAllParam=null;
        strURL=strURL.trim();
        String[] arrSplit = strURL.split("[?]", 2);
        if(strURL.length()>1){
            if(arrSplit.length>1){
                strAllParam = arrSplit[1];
            }
        }
        return strAllParam;
    }

    public static Map<String, String> urlSplit(String url) {
        Map<String, String> mapRequest = new HashMap<>();
        String[] arrSplit;

        if(truncateUrlPage(url)==null){
            return mapRequest;
        }
        arrSplit = truncateUrlPage(url).split("[&]");
        for (String strSplit : arrSplit) {
            // Only the first '=' splits a pair, so "a=b=c" maps a to "b=c"; a bare name maps to
            // "", and a repeated name keeps its last value.
            String[] arrSplitEqual = strSplit.split("[=]", 2);
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1]);
            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    mapRequest.put(arrSplitEqual[0].toLowerCase(), "");
                }
            }
        }

        return mapRequest;
    }
}
