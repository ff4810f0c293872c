/*
 * Plain settings holder passed from MainActivity to the web view code: URL, pixel or fractional
 * size, fullscreen, back-key and close-button switches, and an optional existing WebView.
 * WebviewImpl.init checks getWebView first; only when it is null do fullscreen, then the
 * fractions, then pixel width and height decide the size.
 */
package com.yg.webview.webview;

import android.webkit.WebView;

public class WebviewInfo
{
    private int width;
    private int height;
    private boolean enableBackkey = false;
    private boolean isShowCloseBtn = false;
    private String url = null;
    private boolean isFullScreen = false;
    /**
     * When non-null, WebviewImpl reuses this view instead of creating and sizing its own window.
     */
    private WebView webView = null;
    /**
     * Fractions of the screen; WebviewImpl uses them only when both exceed 0.01, otherwise width
     * and height apply.
     */
    private double widthPercent;
    private double heightPercent;

    public boolean getFullScreen(){
        return isFullScreen;
    }

    public void setFullScreen(boolean full){
        isFullScreen = full;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int h){
        height = h;
    }

    public void setWidth(int w){
        width = w;
    }

    public double getHeightPercent(){
        return heightPercent;
    }

    public double getWidthPercent(){
        return widthPercent;
    }

    //H5窗口高度占总高度的百分比，0.01-1.00
    public void setHeightPercent(double h){
        heightPercent = h;
    }

    //H5窗口宽度占总宽度的百分比，0.01-1.00
    public void setWidthPercent(double w){
        widthPercent = w;
    }

    public void setEnableBackkey(boolean enable){
        enableBackkey = enable;
    }

    public void setShowCloseBtn(boolean show){
        isShowCloseBtn = show;
    }

    public boolean isEnableBackkey(){
        return enableBackkey;
    }

    public boolean isShowCloseBtn(){
        return isShowCloseBtn;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
