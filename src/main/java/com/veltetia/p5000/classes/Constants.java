/*
 * Shared constants: the preferences file name, a page address opened from the app, and two integer
 * message codes used to tell messages apart.
 */
package com.veltetia.p5000.classes;

public class Constants {
    public static final String SP_NAME = "aed-data";  // SharedPreference名字
    public  static final String XIE_YI_URL = "https://privacy.example/app-ysxy.html";

    // ============================ 消息ID =======================================
    public static final Integer CODE_EXIT           = 1009;
    public static final Integer CODE_AGREE_XIE_YI   = 1010;
}
