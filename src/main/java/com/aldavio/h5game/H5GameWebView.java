/*
 * X5-based WebView set up to host the H5 game; both constructors run initSetting. initSetting
 * exposes an H5GameJsImpl bridge to page script under INTERFACE_NAME, changes the user agent,
 * turns on script, DOM storage, databases and app cache, and installs a WebViewClient. That client
 * answers requests whose URL carries a ?v= version from local storage when the version matches
 * GameResourceUtil's table. All other requests go to the default loader. When the renderer process
 * dies, the client blanks the page and passes the view to an optional
 * OnRequireToReloadUrlListener.
 */
package com.aldavio.h5game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;

import com.aldavio.h5game.utils.GameResourceUtil;
import com.aldavio.h5game.utils.LogUtil;
import com.aldavio.sdk.msdk.model.SDKConstant;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.util.HashMap;

public class H5GameWebView extends WebView {
    /**
     * Optional; when it is null, a renderer crash leaves the view on about:blank with no reload.
     */
    private OnRequireToReloadUrlListener mOnRequireToReloadUrlListener;

    public H5GameWebView(Context context) {
        super(context);
        // Logs X5 when the X5 extension object is present, otherwise webview.
        if (getX5WebViewExtension() != null) {
            LogUtil.d("getX5WebViewExtension == X5");
        } else {
            LogUtil.d("getX5WebViewExtension == webview");
        }
        initSetting();
    }

    public H5GameWebView(Context context, AttributeSet attr) {
        super(context, attr);
        if (getX5WebViewExtension() != null) {
            LogUtil.d("getX5WebViewExtension == X5");
        } else {
            LogUtil.d("getX5WebViewExtension == webview");
        }
        initSetting();
    }

    /**
     * GAME_URL cut after its last '/', used to turn request URLs into paths relative to the game
     * folder. For a GAME_URL ending in game/index.html, it ends at game/.
     */
    private String baseCDNUrl;

    /**
     * Resource table from GameResourceUtil, queried for the version of each relative path. While
     * it is null, no request is served locally.
     */
    private HashMap<String, String> gameResHashMap;

    private void initSetting() {
        gameResHashMap = GameResourceUtil.getGameResHashMap(getContext());
        baseCDNUrl = SDKConstant.GAME_URL.substring(0, SDKConstant.GAME_URL.lastIndexOf("/") + 1);
        // The bridge holds this view so its callbacks can run script here. It is registered before
        // any page loads, so the page finds the object from the start.
        H5GameJsInterface jsInterface = new H5GameJsImpl();
        jsInterface.setWebView(this);
        addJavascriptInterface(jsInterface, H5GameJsInterface.INTERFACE_NAME);
        WebSettings settings = getSettings();
        String userAgent = settings.getUserAgentString();
        // String.replace swaps every occurrence of Android in the agent, not only the first.
        String newUserAgent = userAgent.replace("Android", "SIMandroidWebView");
        settings.setUserAgentString(newUserAgent);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        String appCachePath = getContext().getFilesDir().getAbsolutePath() + "/cache/";
        settings.setAppCachePath(appCachePath);
        // 100 * 1024 * 1024 = 104857600 bytes is the app cache limit for the filesDir/cache/
        // folder.
        settings.setAppCacheMaxSize(100 * 1024 * 1024);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String dbPath = getContext().getFilesDir().getAbsolutePath() + "/db/";
        settings.setDatabasePath(dbPath);
        settings.setDatabaseEnabled(true);
        LogUtil.d("dbPath : " + dbPath);
        // 设置 WebViewClient 保证 多个界面跳转
        setWebViewClient(new WebViewClient());
        // 设置 WebChromeClient 获取页面加载相关状态
        setWebChromeClient(new WebChromeClient());
        // 设置不显示滚动条，可根据游戏需求更改
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Only the last client set is used, so this client, with the crash and interception
        // handlers, is the active one.
        setWebViewClient(new WebViewClient() {
            /**
             * Notify the host application that an HTTP error has been received from the server while loading a resource.
             */
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            /**
             * Notify the host application that a resource failed to load loading due to an error.
             */
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            /**
             * @Deprecated
             */
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }


            /**
             * 渲染进程退出：原来的 WebView 置空，交给监听者重新加载
             */
            @Override
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                // Returning true tells the WebView the host has handled the dead renderer, so the
                // app is not killed. The page is blanked first, then the listener decides on a
                // reload.
                loadEmptyUrl(webView);
                reloadUrlNecessary(webView);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs for each resource the page requests, off the UI thread, and only reads
                // fields set in initSetting.
                String requestUrl = request.getUrl().toString();
                LogUtil.d("url:" + requestUrl);
                if (gameResHashMap == null) {
                    return super.shouldInterceptRequest(view, request);
                }
                // The path is taken relative to baseCDNUrl, while the type is taken from the full
                // URL.
                String url = requestUrl.replace(baseCDNUrl, "");
                String type = GameResourceUtil.getResTypeWithURL(requestUrl);
                if (url.contains("?v=")) {
                    // Example: img/a.png?v=3 splits into path img/a.png and version 3. Text after
                    // ?v= such as &t=1 stays part of the version and then fails to match.
                    String[] arr = url.split("\\?v=");
                    String relativeUrl = arr[0];
                    String version = arr[1];
                    String resVersion = GameResourceUtil.getGameResVersion(gameResHashMap, relativeUrl);
                    // An unknown path gives a null version, and a different version falls through
                    // to the network, so a local copy is served only on an exact version match.
                    if (resVersion != null && resVersion.equals(version)) {
                        InputStream stream = GameResourceUtil.getLocalGameRes(getContext(), relativeUrl);
                        // Maps the extension to a MIME type, e.g. js gives
                        // application/x-javascript and png gives image/png. Every branch
                        // overwrites the octet-stream default, so unlisted extensions end up as
                        // text/plain.
                        String mimeType = "application/octet-stream";
                        if (type.equals("html")) {
                            mimeType = "text/html";
                        } else if (type.equals("jpg")) {
                            mimeType = "image/jpeg";
                        } else if (type.equals("data") || type.equals("das") || type.equals("cfg") || type.equals("bin") || type.equals("sk") || type.equals("mpt")) {
                            mimeType = "application/octet-stream";
                        } else if (type.equals("png")) {
                            mimeType = "image/png";
                        } else if (type.equals("mp3") || type.equals("wav")) {
                            mimeType = "audio/mpeg";
                        } else if (type.equals("ttf")) {
                            mimeType = "font/ttf";
                        } else if (type.equals("woff")) {
                            mimeType = "font/woff";
                        } else if (type.equals("json") || type.equals("ani") || type.equals("atlas") || type.equals("fnt")) {
                            mimeType = "application/json";
                        } else if (type.equals("js")) {
                            mimeType = "application/x-javascript";
                        } else if (type.equals("dbbin")) {
                            mimeType = "application/octet-stream";
                        } else if (type.equals("xlsx")) {
                            mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                        } else if (type.equals("m4a")) {
                            mimeType = "video/mp4";
                        } else {
                            mimeType = "text/plain";
                        }


                        LogUtil.d("localGameRes:" + stream);
                        // UTF-8 is declared for every type, binary ones included.
                        return new WebResourceResponse(mimeType, "UTF-8", stream);
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }

        });
        // 设置Web视图debugging enabled状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging is turned on only for debuggable builds on API 19 and up.
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                setWebContentsDebuggingEnabled(true); //true开启调试，用来提供Chrome的inspect功能
            }
        }

        // 处理 Https 与 Http 混合问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    /**
     * Null-checked; sends the crashed view to about:blank.
     */
    private void loadEmptyUrl(WebView originalWebView) {
        if (originalWebView != null) {
            originalWebView.loadUrl("about:blank");
        }
    }


    private void reloadUrlNecessary(WebView originalWebView) {
        if (mOnRequireToReloadUrlListener != null) {
            mOnRequireToReloadUrlListener.handleReload(originalWebView);
        }
    }

    public void setOnRequireToReloadUrlListener(OnRequireToReloadUrlListener listener) {
        mOnRequireToReloadUrlListener = listener;
    }

    /**
     * Called once per renderer loss with the view that crashed, after that view has been sent to
     * about:blank.
     */
    public interface OnRequireToReloadUrlListener {
        /**
         * @param originWebView 原来H5游戏中的WebView
         */
        void handleReload(WebView originWebView);
    }
}
