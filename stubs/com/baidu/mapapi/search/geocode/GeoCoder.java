// A plain stand-in of the Baidu search SDK, which cannot be had here: a geocoding service.
// A point's address is made from its coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    // The answer arrives on the main looper, like a service reply.
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng at = option.location;
        // Baidu answers a street address; this gives the coordinates, e.g. Near 30.6586,104.0647.
        final String address = String.format(Locale.US, "Near %.4f,%.4f", at.latitude, at.longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(at, address));
                }
            }
        });
        return true;
    }

    // Releases the service: answers not yet delivered are dropped.
    public void destroy() {
        listener = null;
    }
}
