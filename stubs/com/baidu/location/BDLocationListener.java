/*
 * Stand-in for the Baidu location SDK (device location and the vendor's servers cannot be had
 * here), named in the README. Listener of LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
