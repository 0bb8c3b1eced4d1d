/*
 * Application class that adds nothing to the WyApplication it extends.
 */
package com.aldavio.h5game;

import com.wanyugame.wygamesdk.app.WyApplication;

public class H5Application extends WyApplication {

}
