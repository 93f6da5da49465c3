package com.baidu.location;

/** Stand-in for Baidu's location SDK listener (see LocationClient). */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
