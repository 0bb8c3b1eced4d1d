/*
 * Names the active network's type, or "unavailable" when there is no active network or it is not
 * connected.
 */
package com.aldavio.h5game.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * @describe 当前网络类型，无可用网络时为 "unavailable"
     */
    public static String getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unavailable";
        }
        // The name comes from the platform, for example "WIFI" or "MOBILE".
        return info.getTypeName();
    }
}
