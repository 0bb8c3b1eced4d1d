/*
 * Robolectric tests of the activity hosting the game: layout and window setup, loading the game
 * once the SDK is ready, the no-network dialog and its recheck, lifecycle forwarding to the SDK,
 * the back-key exit dialog and WebView settings. Two static helpers are shared with the other test
 * classes, one to reach the inner WebView and one to read the SDK calls logged under the tag
 * "SIMGameSDK".
 */
package com.aldavio.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aldavio.sdk.msdk.model.SDKConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static WebView innerView(MainActivity activity) {
        // The game view wraps a platform WebView; getView gives that inner view, which Robolectric
        // can inspect.
        return (WebView) ((H5GameWebView) activity.findViewById(R.id.mir_wv_h5)).getView();
    }

    /** What reached the SDK stand-in, which logs the calls it gets. */
    static String sdkLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SIMGameSDK")) {
            // One message per line, in logging order, so tests can search the text with contains
            // or split it into lines.
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void startSetsUpTheLayoutAndTheX5View() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        H5GameWebView game = activity.findViewById(R.id.mir_wv_h5);
        // Expected: the root fits system windows, no X5 extension here, screen kept on, no action
        // bar, and the navigation bar hidden.
        assertTrue(activity.findViewById(R.id.root_view).getFitsSystemWindows());
        assertNull(game.getX5WebViewExtension());
        assertTrue(game.getKeepScreenOn());
        assertFalse(activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void initialisedSdkLoadsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once the SDK is ready, the game URL is loaded, the game view shown and the loading text
        // hidden.
        assertEquals(SDKConstant.GAME_URL, shadowOf(innerView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mir_wv_h5).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mir_loading_text).getVisibility());
    }

    @Test
    public void noNetworkAsksToCheckItAndRechecksOnReturn() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored later in the test.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接失败", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed by back, so the user has to use its button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mir_loading_text).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button opens wireless settings for a result with request code 9999; that code is how
        // the return is recognised.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(9999, settings.requestCode);

        shadowOf(manager).setActiveNetworkInfo(connected);
        // With the network back, returning from settings must recheck it and then load the game.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SDKConstant.GAME_URL, shadowOf(innerView(activity)).getLastLoadedUrl());
    }

    @Test
    public void lifecycleIsHandedToTheSdk() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() has already produced onStart and onResume; this chain adds onNewIntent, onPause,
        // onStop, onRestart and onDestroy.
        controller.newIntent(new Intent("game")).pause().stop().restart().destroy();
        controller.get().onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        String sdk = sdkLog();
        for (String call : new String[]{"onStart", "onResume", "onNewIntent", "onPause", "onStop",
                "onRestart", "onDestroy", "onRequestPermissionsResult 7 [p]"}) {
            assertTrue(call, sdk.contains(call));
        }
    }

    @Test
    public void backKeyAsksTheSdkToExitAndCancelGoesOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back key is consumed and shows the SDK's exit dialog instead of closing the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        // Cancelling must close the dialog and keep the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webViewIsSetUpForTheGamePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView inner = innerView(activity);
        WebSettings settings = inner.getSettings();
        assertTrue(shadowOf(inner).getJavascriptInterface("SIMH5GameAndroid") instanceof H5GameJsImpl);
        // The user agent carries the app's marker and must not contain "Android".
        assertTrue(settings.getUserAgentString().contains("SIMandroidWebView"));
        assertFalse(settings.getUserAgentString().contains("Android"));
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
    }
}
