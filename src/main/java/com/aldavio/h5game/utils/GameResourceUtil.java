/*
 * Loads the bundled version table (assets/game_res.properties, one path=version entry per
 * resource) into a map, and opens bundled files under assets/game/ by the same relative path. A
 * caller can compare a requested resource's version with the table's before serving the local
 * copy. The extension helper reads a type from a URL.
 */
package com.aldavio.h5game.utils;

import android.content.Context;

import com.aldavio.h5game.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * @describe 随包游戏资源：版本表 assets/game_res.properties（路径=版本），资源在 assets/game/ 下
 */
public class GameResourceUtil {
    private static final String RES_VERSION_FILE = "game_res.properties";
    private static final String RES_DIR = "game/";

    public static HashMap<String, String> getGameResHashMap(Context context) {
        Properties p = MainActivity.readPropertites(context, RES_VERSION_FILE);
        // If the table could not be read, this gives null rather than an empty map, so callers
        // must check for null.
        if (p == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (String path : p.stringPropertyNames()) {
            map.put(path, p.getProperty(path));
        }
        return map;
    }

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
        // Gives null for a path the table does not list.
        return gameResHashMap.get(relativeUrl);
    }

    public static InputStream getLocalGameRes(Context context, String relativeUrl) {
        try {
            return context.getAssets().open(RES_DIR + relativeUrl);
        } catch (IOException e) {
            // A missing asset gives null instead of an exception.
            return null;
        }
    }
}
