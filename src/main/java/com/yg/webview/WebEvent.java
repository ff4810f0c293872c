/*
 * Callbacks reporting web view load results, close, permission needs and page messages.
 */
package com.yg.webview;

public interface WebEvent {
    void onLoadError(int errorCode);
    void onLoadFinish();
    void onClose();
    void needPermissions(String[] permissions);
    void webCall(String message);
}
