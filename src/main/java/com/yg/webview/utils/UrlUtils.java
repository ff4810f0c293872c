package com.yg.webview.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * 获取URL参数
     */
    public static String getParam(String  url, String param) {
        Map<String, String> map = urlSplit(url);
        return map.get(param);
    }

    private static String truncateUrlPage(String strURL) {
        String strAllParam=null;
        strURL=strURL.trim().toLowerCase();
        String[] arrSplit = strURL.split("[?]");
        if(strURL.length()>1){
            if(arrSplit.length>1){
                for (int i=1;i<arrSplit.length;i++){
                    strAllParam = arrSplit[i];
                }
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
            String[] arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }

        return mapRequest;
    }
}
