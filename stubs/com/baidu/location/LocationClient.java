package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's location SDK client (com.baidu.location.LocationClient; the SDK is not
 * served by any registry). start() reports one fix to the registered listeners on the main
 * thread, the way the SDK calls back. The position is a setting of the run: system properties
 * (or environment variables) ecp.location.lat / ECP_LOCATION_LAT and ecp.location.lng /
 * ECP_LOCATION_LNG, with optional .country, .province, .city and .address. Without a position
 * the fix is reported as BDLocation.TypeServerError (167), as the SDK does when it cannot locate.
 */
public class LocationClient {
    private final Context context;
    private final java.util.List<BDAbstractLocationListener> listeners = new java.util.ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = BDLocation.fromSetting();
                for (BDAbstractLocationListener l : new java.util.ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
