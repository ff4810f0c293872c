/*
 * Checks whether a package is installed and opens its store page for an Activity. A missing
 * package or a missing store app never reaches the caller as an exception.
 */
package com.yg.webview.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class Mix {
    private static final String TAG = Mix.class.getName();

    /**
     * The package's info is requested with no flags only as the test: the lookup throws
     * NameNotFoundException when the package is absent, which becomes false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in whichever app store handles market links.
     */
    public static void showAppStorePage(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "showAppStorePage: no app store, package=" + packageName);
        }
    }
}
