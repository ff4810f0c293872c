/*
 * Holds a file save path and three activity request codes reserved for the web view;
 * isWebviewResultCode returns true only for 1001, 1002 or 1003.
 */
package com.yg.webview;

public class WebviewDef {
    public final static String FILE_SAVE_PATH = "/p5000/files/";
    public final static int REQUEST_GET_THE_THUMBNAIL = 1002;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1001;
    public final static int FILECHOOSER_RESULTCODE = 1003;

    public static boolean isWebviewResultCode(int code) {
        return code == REQUEST_GET_THE_THUMBNAIL ||
                code == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 ||
                code == FILECHOOSER_RESULTCODE;
    }
}
