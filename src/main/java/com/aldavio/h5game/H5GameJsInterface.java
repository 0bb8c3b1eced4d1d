/*
 * Abstract contract for the script bridge: it holds the WebView that results go back into, the
 * name under which the page sees the bridge, and three page-callable operations.
 */
package com.aldavio.h5game;

import com.tencent.smtt.sdk.WebView;

public abstract class H5GameJsInterface {
    protected WebView mWebView;
    public static final String INTERFACE_NAME = "SIMH5GameAndroid";

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public abstract void login();

    public abstract void pay(String jsParams);

    public abstract void uploadUserData(String jsParams);
}
