// A plain stand-in of the Baidu map SDK, which cannot be had here: a renderer.
// It draws no map, only a plain fill of its area; it holds the map's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFCFE3C6);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * No-ops here; in Baidu's SDK onDestroy frees the map.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
