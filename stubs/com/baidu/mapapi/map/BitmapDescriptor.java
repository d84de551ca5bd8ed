// A plain stand-in of the Baidu map SDK, which cannot be had here: a renderer.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    // The view the icon was made from; nothing is rendered.
    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
