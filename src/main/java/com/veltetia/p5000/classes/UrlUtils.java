/*
 * Reads key-value arguments from a custom-scheme URL. Everything after "://" is split on "&" and
 * each piece on "=", with keys and values URL-decoded as UTF-8 and trimmed. One method builds the
 * whole map and the other looks up a single key; both return null instead of throwing on any
 * failure.
 */
package com.veltetia.p5000.classes;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {
    private static final String TAG = UrlUtils.class.getName();

    public static String decode(String url) throws UnsupportedEncodingException {
        return URLDecoder.decode(url, "UTF-8");
    }

    public static String encode(String url) throws UnsupportedEncodingException {
        return URLEncoder.encode(url, "UTF-8");
    }

    public static Map<String, Object> parseUrlCustomerArgs(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        int index = url.indexOf("://");
        if (index == -1) {
            return null;
        }
        String[] args = url.substring(index + 3).split("&");
        if (args.length == 0) {
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            String[] argItem;
            for (String arg : args) {
                argItem = arg.split("=");
                // Only a piece made purely of "=" splits to an empty array. An empty piece splits
                // to one empty string, so it stores key "" as true.
                if (argItem.length == 0) {
                    continue;
                }
                // "flag" maps to Boolean true, "k=v" maps to the decoded string, and "k=a=b" maps
                // to the list ["a","b"]. "k=" also becomes true, because split drops the trailing
                // empty part. A repeated key keeps its last value.
                if (argItem.length == 1) {
                    params.put(decode(argItem[0]).trim(), true);
                } else if (argItem.length == 2) {
                    params.put(decode(argItem[0]).trim(), decode(argItem[1]).trim());
                } else {
                    List<String> items = new ArrayList<>();
                    for (int i = 1; i < argItem.length; i++) {
                        items.add(decode(argItem[i]).trim());
                    }
                    params.put(decode(argItem[0]).trim(), items);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "parseUrlCustomerArgs -> UnsupportedEncodingException: 解析url出错, url=" + url + ", ex=" + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.e(TAG, "parseUrlCustomerArgs -> Exception: 解析url出错, url=" + url + ", ex=" + ex.getMessage());
            return null;
        }
    }

    public static Object getCustomerArgsValue(String url, String key) {
        if (url == null || url.length() == 0) {
            return null;
        }
        int index = url.indexOf("://");
        if (index == -1) {
            return null;
        }
        String[] args = url.substring(index + 3).split("&");
        if (args.length == 0) {
            return null;
        }

        try {
            String[] argItem;
            for (String arg : args) {
                argItem = arg.split("=");
                if (argItem.length == 0) {
                    continue;
                }
                // Returns on the first piece whose key matches. A match with three or more parts
                // is skipped and the scan goes on, ending in null if no later piece fits.
                if (decode(argItem[0]).trim().equals(key)) {
                    if (argItem.length == 1) {
                        return true;
                    } else if (argItem.length == 2) {
                        return decode(argItem[1]).trim();
                    }
                }
            }
            return null;
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "getCustomerArgsValue -> UnsupportedEncodingException: 解析url出错, url=" + url + ", ex=" + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.e(TAG, "getCustomerArgsValue -> Exception: 解析url出错, url=" + url + ", ex=" + ex.getMessage());
            return null;
        }
    }
}
