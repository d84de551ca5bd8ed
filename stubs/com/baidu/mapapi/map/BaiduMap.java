// A plain stand-in of the Baidu map SDK, which cannot be had here: a renderer.
// It keeps the map status, the markers and the listeners, and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update.applyTo(status));
    }

    // The move is not drawn, so it ends at once.
    public void animateMapStatus(MapStatusUpdate update) {
        change(update.applyTo(status));
    }

    // A move to where the map already is changes nothing and reports nothing.
    private void change(MapStatus next) {
        MapStatus old = status;
        if (next.target.latitude == old.target.latitude
                && next.target.longitude == old.target.longitude
                && next.zoom == old.zoom) {
            return;
        }
        status = next;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(old);
            statusChangeListener.onMapStatusChange(next);
            statusChangeListener.onMapStatusChangeFinish(next);
        }
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only MarkerOptions are taken; other OverlayOptions fail the cast, while Baidu's SDK also
        // draws lines, polygons and text.
        MarkerOptions o = (MarkerOptions) options;
        Marker marker = new Marker(o.position, o.icon);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (!markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    /** A tap on the marker: the listeners are asked in turn until one takes it. */
    public boolean performMarkerClick(Marker marker) {
        for (OnMarkerClickListener l : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
            if (l.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }
}
