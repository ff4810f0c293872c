package com.yg.webview.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.yg.webview.R;
import com.yg.webview.WebEvent;
import com.yg.webview.tools.MapTools;

import java.net.MalformedURLException;
import java.net.URL;

public class WebviewImpl extends WebviewBase {
    private static final String TAG = WebviewImpl.class.getSimpleName();

    private WebviewInfo webviewInfo = null;
    private WebEvent webEvent = null;

    /**
     * Private so callers go through create, which also runs onViewCreated.
     */
    private WebviewImpl(Activity activity, WebviewInfo webviewInfo, WebEvent webEvent){
        super(activity, webviewInfo, webEvent);
        // Both fields are assigned before init is called, because init reads webviewInfo.
        this.webviewInfo = webviewInfo;
        this.webEvent = webEvent;
        init();
    }

    public static WebviewImpl create(Activity activity, WebviewInfo webviewInfo, WebEvent webEvent){
        WebviewImpl webview = new WebviewImpl(activity, webviewInfo, webEvent);
        webview.onViewCreated();
        return webview;
    }

    /**
     * A string must both parse as java.net.URL and pass URLUtil.isValidUrl; a parse failure
     * returns false instead of throwing.
     */
    public static boolean isValid(String str){
        try {
            new URL(str);
            return URLUtil.isValidUrl(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void init(){
        // A WebView supplied by the caller is used as is, so sizing and window creation are
        // skipped entirely.
        if (webviewInfo.getWebView() == null) {
            if (webviewInfo.getFullScreen()) {
                setFullScreen();
            } else {
                // Fractions are used only when both exceed 0.01; e.g. 0.5 by 0.8 calls setSize
                // with the fractions, while 0.5 by 0 falls back to the pixel width and height.
                if (webviewInfo.getWidthPercent() > 0.01 &&
                        webviewInfo.getHeightPercent() > 0.01) {
                    setSize(webviewInfo.getWidthPercent(),
                            webviewInfo.getHeightPercent());
                } else {
                    setSize(webviewInfo.getWidth(),
                            webviewInfo.getHeight());
                }
            }

            // These params are MATCH_PARENT and translucent whatever size was set above.
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            addView();
        }

        // The base initialisation runs in both branches, after any view has been added.
        super.init();
    }

    @Override
    protected void onViewCreated() {
        Log.d(TAG, "onViewCreated: ");
    }

    @Override
    protected String getURLRequest() {
        // Both failure paths show the error dialog and return null instead of a URL.
        if( webviewInfo == null){
            showError();
            return null;
        }

        if( !isValid(webviewInfo.getUrl()) ) {
            showError();
            return null;
        }

        return webviewInfo.getUrl();
    }

    private void showError(){
        progressLoading.setVisibility(View.GONE);

        // Both buttons call onDestroy, and setCancelable(false) makes them the only way to leave
        // the dialog.
        WebHintDialog.showDialog(activity,
                context.getString(R.string.web_error_generic),
                context.getString(R.string.web_cancel),
                context.getString(R.string.web_try_again),
                new WebHintDialog.YGSDKOnClickListener() {
                    @Override
                    public void onClick() {
                        onDestroy();
                    }
                },
                new WebHintDialog.YGSDKOnClickListener() {
                    @Override
                    public void onClick() {
                        onDestroy();
                    }
                }).setCancelable(false);
    }

    public void callPhone(String phoneNum) {
        webEvent.needPermissions(new String[]{Manifest.permission.CALL_PHONE});
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        activity.startActivity(intent);
    }

    private void mapTo(final String url) {
        MapTools mapTools = new MapTools(activity);
        mapTools.showMapList(url);
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, final String url) {
        Log.d(TAG, "onShouldOverrideUrlLoading: url=" + url);

        // Prefixes are matched case-insensitively but cut from the original string; e.g. "TEL:123"
        // yields "123".
        if( url.toLowerCase().startsWith("tel:")){
            callPhone(url.substring(4));
        } else if (url.toLowerCase().startsWith("permissions:")) {
            try {
                // "permissions:" is 12 characters, so "permissions:a;b" gives "a;b" and then the
                // array {"a", "b"}.
                String permissionStr = url.substring(12);
                String[] permissions = permissionStr.split(";");
                webEvent.needPermissions(permissions);
            } catch (Exception e) {
                Toast.makeText(activity, "权限解析失败" , Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onShouldOverrideUrlLoading: 权限解析失败, url=" + url + ", ex=" + e.getMessage());
            }
        } else if( url.toLowerCase().startsWith("mapto://")){
            mapTo(url);
        } else if( url.toLowerCase().startsWith("customer://") ){
            webEvent.webCall(url);
        } else{
            webView.loadUrl(url);
        }

        // Returning true for every URL means the WebView never navigates on its own; plain URLs
        // are loaded explicitly in the last branch.
        return true;
    }

    @Override
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(TAG, "onReceivedError: errorCode=" + errorCode + ",description=" +description+
                "failingUrl=" + failingUrl);

        if(webEvent!=null){
            webEvent.onLoadError(errorCode);
        }
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The close button is hidden while a page loads and shown again in onPageFinished.
        if( webviewInfo.isShowCloseBtn() ){
            if(closeBtn != null) {
                closeBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished: " );
        if( webviewInfo.isShowCloseBtn() ){
            if(closeBtn != null) {
                closeBtn.setVisibility(View.VISIBLE);
                // The listener is set again on each finished page; clicking runs finishView, which
                // also notifies webEvent.onClose.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishView();
                    }
                });
            }
        }

        if(webEvent!=null){
            webEvent.onLoadFinish();
        }
    }

    @Override
    protected void onJavaScriptInteract(String actionType, String jsonContent) {

    }

    @Override
    protected void clickConnectAgain(){
        // Only the base init runs on retry, so the sizing and addView steps of this class's init
        // are not repeated.
        super.init();
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "onDestroy activity.isFinishing()=" + activity.isFinishing());
        super.onDestroy();
        // finishView runs after the base teardown and also fires webEvent.onClose.
        finishView();
    }

    public void onResume(){
        if(webView != null){
            webView.onResume();
        }
    }

    public void onPause(){
        if(webView != null){
            webView.onPause();
        }
    }

    @Override
    protected void finishView() {
        super.finishView();
        if( webEvent != null ){
            webEvent.onClose();
        }
    }

    @Override
    protected void showWebView() {
        super.showWebView();
    }

    public WebView getWebView(){
        return webView;
    }
}
