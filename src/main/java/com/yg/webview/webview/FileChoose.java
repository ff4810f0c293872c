/*
 * Declares the class FileChoose, which has no fields or methods.
 */
package com.yg.webview.webview;

public class FileChoose {
}
