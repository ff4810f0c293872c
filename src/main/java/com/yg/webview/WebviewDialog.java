/*
 * Builds and owns one web view for an activity from a URL and sizing options, then forwards
 * lifecycle and activity-result events to it. Each static showDialog variant fills a WebviewInfo
 * (fixed pixels, size percentages, full screen, or an info the caller built), wraps it with the
 * activity and callback, and creates the web view at once through WebviewImpl.create. The host
 * must pass its onResume, onPause, onDestroy and onActivityResult calls through here so the web
 * view receives them.
 */
package com.yg.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.yg.webview.webview.WebviewImpl;
import com.yg.webview.webview.WebviewInfo;

public class WebviewDialog {

    private static final String TAG = WebviewDialog.class.getName();

    /**
     * Context the web view is created in; set once by the constructor and never changed here.
     */
    Activity activity;

    WebviewInfo webviewInfo;

    /**
     * Set only by createWebView; the lifecycle forwards below do nothing while it is null.
     */
    WebviewImpl webviewImpl;

    WebEvent webEvent;

    /**
     * Private so every instance comes from a showDialog factory, and each factory calls
     * createWebView before returning it.
     */
    private WebviewDialog(Activity activity, WebviewInfo webviewInfo, WebEvent webEvent) {
        this.activity = activity;
        this.webviewInfo = webviewInfo;
        this.webEvent = webEvent;
    }

    /**
     * Sizes the web view in pixels; this overload differs from the next only by int versus double
     * size arguments, so passing 0.8 selects the percent version.
     */
    public static WebviewDialog showDialog(
            Activity activity,
            String url,
            int widthPx,
            int heightPx,
            boolean enableBackKey,
            boolean showCloseBtn,
            WebEvent webEvent) {

        WebviewInfo webviewInfo = new WebviewInfo();
        webviewInfo.setUrl(url);
        webviewInfo.setWidth(widthPx);
        webviewInfo.setHeight(heightPx);
        webviewInfo.setEnableBackkey(enableBackKey);
        webviewInfo.setShowCloseBtn(showCloseBtn);

        WebviewDialog webviewDialog = new WebviewDialog(
                activity,
                webviewInfo,
                webEvent);
        webviewDialog.createWebView();
        return webviewDialog;
    }

    /**
     * Stores the sizes through setWidthPercent and setHeightPercent instead of the pixel setters;
     * int literals would select the pixel overload above.
     */
    public static WebviewDialog showDialog(
            Activity activity,
            String url,
            double widthPercent,
            double heightPercent,
            boolean enableBackKey,
            boolean showCloseBtn,
            WebEvent webEvent) {

        WebviewInfo webviewInfo = new WebviewInfo();
        webviewInfo.setUrl(url);
        webviewInfo.setWidthPercent(widthPercent);
        webviewInfo.setHeightPercent(heightPercent);
        webviewInfo.setEnableBackkey(enableBackKey);
        webviewInfo.setShowCloseBtn(showCloseBtn);
        WebviewDialog webviewDialog = new WebviewDialog(
                activity,
                webviewInfo,
                webEvent);
        webviewDialog.createWebView();
        return webviewDialog;
    }

    /**
     * Sets no width or height, only the full-screen flag, URL and the two key options.
     */
    public static WebviewDialog showDialogFullScreen(
            Activity activity,
            String url,
            boolean enableBackKey,
            boolean showCloseBtn,
            WebEvent webEvent) {

        WebviewInfo webviewInfo = new WebviewInfo();
        webviewInfo.setUrl(url);
        webviewInfo.setFullScreen(true);
        webviewInfo.setEnableBackkey(enableBackKey);
        webviewInfo.setShowCloseBtn(showCloseBtn);
        WebviewDialog webviewDialog = new WebviewDialog(
                activity,
                webviewInfo,
                webEvent);
        webviewDialog.createWebView();
        return webviewDialog;
    }

    /**
     * Lets the caller set every WebviewInfo option itself; the given info object is stored as
     * passed.
     */
    public static WebviewDialog showDialog(
            Activity activity,
            WebviewInfo webviewInfo,
            WebEvent webEvent) {

        WebviewDialog webviewDialog = new WebviewDialog(
                activity,
                webviewInfo,
                webEvent);
        webviewDialog.createWebView();
        return webviewDialog;
    }

    private void createWebView() {
        webviewImpl = WebviewImpl.create(activity, webviewInfo, webEvent);
    }

    public WebView getWebView() {
        return webviewImpl.getWebView();
    }

    public void onResume() {
        if (webviewImpl != null) {
            webviewImpl.onResume();
        }
    }

    public void onPause() {
        if (webviewImpl != null) {
            webviewImpl.onPause();
        }
    }

    public void onDestroy() {
        if (webviewImpl != null) {
            webviewImpl.onDestroy();
        }
    }

    /**
     * Forwards every result without filtering; WebviewDef.isWebviewResultCode can tell which
     * request codes belong to the web view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webviewImpl != null) {
            webviewImpl.onActivityResult(requestCode, resultCode, data);
        }
    }
}
