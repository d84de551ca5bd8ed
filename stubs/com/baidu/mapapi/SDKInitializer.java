// A plain stand-in of the Baidu map SDK, which cannot be had here: a renderer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here; Baidu's SDK needs it before any MapView is made.
     */
    public static void initialize(Context context) {
    }
}
