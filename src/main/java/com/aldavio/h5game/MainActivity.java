/*
 * Launch screen that hosts the game. onCreate runs, in order: the network check (which starts SDK
 * init when online), layout inflation, X5 setup, WebView lookup and navigation hiding. The SDK
 * init callback loads SDKConstant.GAME_URL into mH5GameWebView and hides mLoadingText. Both fields
 * are assigned only after checkNetworkStatus returns, so the callback needs them set before it
 * fires. Lifecycle and result callbacks are forwarded to the SDK, and the back key goes through
 * the SDK's exit flow.
 */
package com.aldavio.h5game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldavio.h5game.utils.LogUtil;
import com.aldavio.h5game.utils.MyRelativeLayout;
import com.aldavio.h5game.utils.NetWorkUtil;
import com.aldavio.h5game.utils.ResourceUtils;
import com.aldavio.sdk.msdk.SIMGameSDK;
import com.aldavio.sdk.msdk.api.callback.SIMResultListener;
import com.aldavio.sdk.msdk.model.SDKConstant;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * @describe app 启动界面
 */

public class MainActivity extends Activity {
    /**
     * Assigned in initWebview; null until then.
     */
    private WebView mH5GameWebView;
    private TextView mLoadingText;
    /**
     * Request code for the wireless settings screen; onActivityResult matches it to run the
     * network check again.
     */
    public static int NETWORK_ACTIVITY_BACK = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // initView's setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtil.d("H5GameActivity onCreate");

        // 检查网络状态
        checkNetworkStatus();
        // 初始化UI
        initView();
        // 初始化 X5 环境
        initX5Environment();
        // 初始化 Webiview
        initWebview();
        // 隐藏底部功能键
        hideBottomUIMenu();
    }

    /**
     * @describe 初始化 UI
     */
    private void initView() {
        // Layout and view ids are looked up by name at runtime through ResourceUtils.
        setContentView(ResourceUtils.getLayoutId(this, "h5_main_activity"));
        MyRelativeLayout relativeLayout = findViewById(ResourceUtils.getId(this, "root_view"));
        relativeLayout.setFitsSystemWindows(true);
        mLoadingText = findViewById(ResourceUtils.getId(this, "mir_loading_text"));
    }


    private void initSDK() {
        // The app key is the simAppkey entry of the SIMmulti_info asset. On success the game loads
        // and the view replaces the loading text.
        SIMGameSDK.getInstance().initSDK(this, getChannelConfig(this, "simAppkey"), new SIMResultListener() {

            @Override
            public void onSuccess(Bundle data) {
                LogUtil.d("H5GameActivity init success");
                // Sim 初始化成功回调中，加载游戏链接
                String url = SDKConstant.GAME_URL;
                LogUtil.d("game url: " + url);
                mH5GameWebView.loadUrl(url);
                mH5GameWebView.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.INVISIBLE);
            }

            /**
             * doc : SDK 初始化失败(回调)
             *
             * @param code:错误码
             * @param errMsg:错误信息
             */
            @Override
            public void onFail(int code, String errMsg) {
                // Failure only logs, so the loading text stays and the game URL is not loaded.
                LogUtil.d("H5GameActivity init fail");
            }
        });
        // 游戏内选择走登入登出 （切换账号） 回调
        SIMGameSDK.getInstance().setBackToLoginListener(new SIMResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // 选择走登出 的回调函数，在H5 游戏内执行游戏登出接口
                mH5GameWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("javascript:on_back_to_login()");
                        mH5GameWebView.loadUrl("javascript:on_back_to_login()");
                    }
                });

            }

            @Override
            public void onFail(int code, String errMsg) {
            }
        });

    }

    /**
     * @describe Webview 初始化设置
     */
    private void initWebview() {
        LogUtil.d("H5GameActivity initWebview");
        //从 UI界面里获取 Webview
        mH5GameWebView = findViewById(ResourceUtils.getId(this, "mir_wv_h5"));
        LogUtil.d("mH5GameWebView : " + mH5GameWebView);
        // The 80 * 1024 * 1024 = 83886080 byte disk cache is set only through the X5 extension, so
        // the system WebView fallback skips it.
        if (mH5GameWebView.getX5WebViewExtension() != null) {
            //设置X5内核接口（内核加速接口，用来设置磁盘缓存空间）
            Bundle data = new Bundle();
            data.putInt("maxSize", 80 * 1024 * 1024);
            LogUtil.d("当前浏览器内核为: " + mH5GameWebView.getX5WebViewExtension());
            mH5GameWebView.getX5WebViewExtension().invokeMiscMethod("setDiskCacheSize", data);
        }
        mH5GameWebView.setKeepScreenOn(true);
    }

    /**
     * @describe 隐藏底部功能键，兼容低版本
     */
    protected void hideBottomUIMenu() {
        LogUtil.d("H5GameActivity hideBottomUIMenu");
        // Before API 19 only HIDE_NAVIGATION is set, replacing any other flags. From API 19 it is
        // ORed with IMMERSIVE_STICKY into the current flags, which are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * @describe 网络状态判断
     */
    private void checkNetworkStatus() {
        LogUtil.d("H5GameActivity checkNetworkStatus");
        String networkType = NetWorkUtil.getCurrentNetworkType(this);
        // When offline, a dialog that cannot be dismissed sends the user to wireless settings. SDK
        // init waits until onActivityResult calls this again with the network back.
        if ("unavailable".equals(networkType)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setPositiveButton("检查网络", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent wirelessSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(wirelessSettingsIntent, NETWORK_ACTIVITY_BACK);
                }
            }).setMessage("网络连接失败").show();
        } else {
            // 判断网络不为 unavaliable 的情况下， 加载SDK
            initSDK();
        }
    }


    /**
     * @describe 初始化x5环境
     */
    private void initX5Environment() {
        LogUtil.d("H5GameActivity initX5Environment");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // TBS settings are applied before initX5Environment, which is given no callback.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    /*
     * @Description: 获取asset 目录下的配置文件。
     * * */
    public static String getChannelConfig(Context context, String key) {
        // Reads one key from the SIMmulti_info properties asset, loading the file again on each
        // call.
        Properties p = MainActivity.readPropertites(context, "SIMmulti_info");
        return p.getProperty(key);
    }

    public static Properties readPropertites(Context context, String fileName) {
        Properties p = null;
        // try-with-resources closes the asset stream whether loading succeeds or fails.
        try (InputStream is = context.getResources().getAssets().open(fileName)) {
            p = new Properties();
            p.load(is);
        } catch (IOException e) {
            // Any IOException, a missing asset included, yields null instead of an exception.
            p = null;
        }
        return p;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SIMGameSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SIMGameSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SIMGameSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SIMGameSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SIMGameSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SIMGameSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from wireless settings reruns the check, which either shows the dialog
        // again or starts SDK init.
        if (requestCode == NETWORK_ACTIVITY_BACK) {
            // 游戏从网络设置界面重新返回时
            checkNetworkStatus();
        }
        // Every result, this one included, is also passed to the SDK.
        SIMGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SIMGameSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SIMGameSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. The process exits only if the SDK's exit flow reports
        // success; a failure leaves the game running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SIMGameSDK.getInstance().exit(this, new SIMResultListener() {
                @Override
                public void onSuccess(Bundle data) {
                    // System.exit ends the process at once, without the usual onPause, onStop and
                    // onDestroy calls.
                    System.exit(0);
                }

                @Override
                public void onFail(int code, String errMsg) {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
