/*
 * Stand-in for the game SDK's Application class, which no registry serves:
 * a plain Application, so that the app's H5Application runs.
 */
package com.wanyugame.wygamesdk.app;

import android.app.Application;

public class WyApplication extends Application {
}
