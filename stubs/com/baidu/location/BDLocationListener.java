// A plain stand-in of the Baidu location SDK, which cannot be had here: a device.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
