/*
 * Looks up layout and view ids by name in the app's own package at run time; getIdentifier gives 0
 * when no such resource exists.
 */
package com.aldavio.h5game.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
