package com.aldavio.h5game.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * @describe 随包游戏资源：资源在 assets/game/ 下
 */
public class GameResourceUtil {
    private static final String RES_DIR = "game/";

    /**
     * @describe 链接中资源的扩展名（不含参数）
     */
    public static String getResTypeWithURL(String url) {
        String path = url.split("\\?")[0];
        String name = path.substring(path.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getGameResVersion(HashMap<String, String> gameResHashMap, String relativeUrl) {
        return gameResHashMap.get(relativeUrl);
    }

    public static InputStream getLocalGameRes(Context context, String relativeUrl) {
        try {
            return context.getAssets().open(RES_DIR + relativeUrl);
        } catch (IOException e) {
            return null;
        }
    }
}
