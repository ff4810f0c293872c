package com.veltetia.p5000.classes;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences named by Constants.SP_NAME. setContext must be called
 * before the first get or put.
 */
public class PrefUtils {
    private static Context context;

    public static void setContext(Context context) {
        PrefUtils.context = context.getApplicationContext();
    }

    /**
     * A key that was never stored gives an empty string, never null.
     */
    public static String getString(String key) {
        return context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(String key, String value) {
        context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
