/*
 * Stand-in for the game SDK (sign-in and billing), which no registry serves.
 * It signs nobody in to a real account and takes no money: initSDK keeps a non-empty
 * app key, login hands out a new random token, pay always answers unpaid, and what
 * the app hands on (role data, orders, lifecycle) is logged under the tag "SIMGameSDK".
 * Its state lasts as long as the app (the Application) that initialised it.
 */
package com.aldavio.sdk.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aldavio.sdk.msdk.api.callback.SIMResultListener;
import com.aldavio.sdk.msdk.model.pay.MPayInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class SIMGameSDK {
    private static final String TAG = "SIMGameSDK";
    private static final SIMGameSDK INSTANCE = new SIMGameSDK();

    private Context app;
    private String appKey;
    private SIMResultListener backToLoginListener;

    public static SIMGameSDK getInstance() {
        return INSTANCE;
    }

    /** Answers later on the main looper, as an SDK answering over the network does. */
    public void initSDK(Context context, String appKey, SIMResultListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onFail(-1, "empty app key");
                return;
            }
            this.app = context.getApplicationContext();
            this.appKey = appKey;
            listener.onSuccess(new Bundle());
        });
    }

    public void login(Context context, SIMResultListener listener) {
        if (app != context.getApplicationContext()) {
            listener.onFail(-2, "SDK not initialised");
            return;
        }
        Bundle data = new Bundle();
        data.putString("login_token", UUID.randomUUID().toString());
        data.putString("appid", appKey);
        data.putString("cchid", "0");
        listener.onSuccess(data);
    }

    public void changeAccount(Context context, SIMResultListener listener) {
        Log.d(TAG, "changeAccount");
        login(context, listener);
    }

    public void pay(Context context, MPayInfo info, SIMResultListener listener) {
        Log.d(TAG, "pay " + info);
        listener.onFail(-3, "unpaid");
    }

    public void enterGameInfo(HashMap<String, String> roleInfo) {
        Log.d(TAG, "enterGameInfo " + roleInfo);
    }

    public void createRoleInfo(HashMap<String, String> roleInfo) {
        Log.d(TAG, "createRoleInfo " + roleInfo);
    }

    public void upgradeRoleInfo(HashMap<String, String> roleInfo) {
        Log.d(TAG, "upgradeRoleInfo " + roleInfo);
    }

    public void setBackToLoginListener(SIMResultListener listener) {
        backToLoginListener = listener;
    }

    /** Plays the SDK user's "log out": the app's back-to-login listener is told. */
    public void logout() {
        backToLoginListener.onSuccess(new Bundle());
    }

    public void exit(Activity activity, SIMResultListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> listener.onSuccess(new Bundle()))
                .setNegativeButton("取消", (dialog, which) -> listener.onFail(0, "cancel"))
                .show();
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }
}
