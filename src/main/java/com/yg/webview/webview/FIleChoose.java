package com.yg.webview.webview;

public class FIleChoose {
}
