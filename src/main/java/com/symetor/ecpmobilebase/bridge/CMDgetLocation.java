/*
 * Gets one location fix from the Baidu location SDK and sends it to the web page. The request
 * returns at once, the client runs in the background, and its listener calls back the stored event
 * id with a success or failure result. After the first fix the listener stops the client.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDgetLocation extends BaseCMD {
    /**
     * Created anew by each request and stopped by the listener after its first result.
     */
    LocationClient mLocClient;
    /**
     * Holds the event id of the latest request, which the listener uses for its callback.
     */
    private String enventId = null;

    public CMDgetLocation(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject jsonObj) {
        // A second call before the first fix arrives overwrites this id, so both listeners then
        // answer the newer event.
        enventId =  jsonObj.optString("eventId");
        startBaiduLocation();
        return mBridge.buildReturn(true, "");
    }

    private void startBaiduLocation() {
        // A fresh client is made per call, and the listener below stops it.
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption mOption = new LocationClientOption();
        // High-accuracy mode may use GPS and network sources; coordinates come back in the
        // "bd09ll" system.
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setCoorType("bd09ll");
        // Requests a fix every 3000 ms, but the listener stops the client after the first one, so
        // the page gets a single answer.
        mOption.setScanSpan(3000);
        mOption.setIsNeedAddress(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setNeedDeviceDirect(false);
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setIsNeedLocationPoiList(true);
        mOption.SetIgnoreCacheException(false);
        mOption.setOpenGps(true);
        mOption.setIsNeedAltitude(false);
        mLocClient.setLocOption(mOption);
        // start() is asynchronous; results arrive only through onReceiveLocation.
        mLocClient.start();
    }

    /**
     * Turns one location result into a JSON callback for the page and then stops the client.
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a null result or a server-error type counts as failure; other types go to the
            // success branch with whatever fields are present.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                mBridge.callJS(enventId, false, "定位失败");
            } else {
                JSONObject o = new JSONObject();
                // Longitude and latitude are sent as strings; address, city, country and province
                // are added only when the SDK provides them.
                o.put("longitude",String.valueOf(location.getLongitude()));
                o.put("latitude", String.valueOf(location.getLatitude()));
                if(location.getAddress() != null) {
                    o.put("address", location.getAddress().address);
                }
                if(location.getCity() != null) {
                    o.put("city", location.getCity());
                }
                if(location.getCountry() != null) {
                    o.put("country", location.getCountry());
                }
                if(location.getProvince() != null) {
                    o.put("province", location.getProvince());
                }
                mBridge.callJS(enventId, true,  o.toString());
            }
            // Stopping here makes each request one-shot, whichever branch ran.
            mLocClient.stop();
        }
    }

}
