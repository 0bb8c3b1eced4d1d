/*
 * Stand-in for the game SDK's constants, which no registry serves.
 * GAME_URL is the game's entry page on this machine; the app bundles that page at version 1.
 */
package com.aldavio.sdk.msdk.model;

public class SDKConstant {
    public static final String GAME_URL = "http://localhost:8080/game/index.html?v=1";
}
