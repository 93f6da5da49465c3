/*
 * Gets one location fix and hands it to a callback. getLocation builds a new LocationClient with
 * high-accuracy, bd09ll options that ask for address, description and POI data, registers the
 * inner listener and starts the client. The listener turns a usable fix into JSON holding
 * longitude and latitude, plus city and address when present. It saves city and province to shared
 * preferences, calls the stored callback and stops the client. The callback and client are fields,
 * so a second getLocation call replaces both.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class BDLocationUtil {

    private CCBCallBack ccbCallBack;

    private Context mContext;

    public BDLocationUtil(Context context){
        this.mContext = context;
    }

    private LocationClient mLocClient;

    public void getLocation(final CCBCallBack callBack){
        this.ccbCallBack = callBack;

        mLocClient =  new LocationClient(mContext);

        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setCoorType("bd09ll");//设置返回经纬度坐标类型为百度经纬度坐标

        // The 3000 ms span would repeat requests, but the listener stops the client after its
        // first callback, so normally one result is delivered.
        mOption.setScanSpan(3000);//设置发起定位请求的间隔，单位ms

        mOption.setIsNeedAddress(true);//设置需要地址信息
        mOption.setIsNeedLocationDescribe(true);//设置需要地址描述
        mOption.setNeedDeviceDirect(false);
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(true);//设置stop的时候不杀死定位进程
        mOption.setIsNeedLocationDescribe(true);//设置需要地址描述
        mOption.setIsNeedLocationPoiList(true);//设置需要POI结果
        mOption.SetIgnoreCacheException(false);
        mOption.setOpenGps(true);//设置开启Gps定位
        mOption.setIsNeedAltitude(false);//设置定位时不需要海拔信息
        mLocClient.setLocOption(mOption);
        mLocClient.start();

    }


    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListenner extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
              if (location != null && location.getLocType()!= BDLocation.TypeServerError){

                  // Reached only for a non-null fix whose type is not TypeServerError. Coordinates
                  // are stored as strings, so a longitude of 116.4 becomes "116.4".
                  JSONObject o = new JSONObject();
                  o.put("longitude",String.valueOf(location.getLongitude()));
                  o.put("latitude",String.valueOf(location.getLatitude()));
                  if(location.getAddress() != null) {
                      o.put("city", location.getAddress().city);
                      SharedPreferencesHelper.getInstance().put("city",location.getAddress().city);
                      SharedPreferencesHelper.getInstance().put("province",location.getAddress().province);
                      o.put("address", location.getAddress().address);
                  }
                  Log.i("BDLocationUtil","Baidu Location："+o.toString());

                  /**
                   * 返回经纬度和位置信息
                   */
                  if(ccbCallBack != null){
                      ccbCallBack.callback(o);
                  }
              }
            // stop runs even for a null or server-error fix, so such a result ends the request
            // without ever calling the callback.
            mLocClient.stop();
        }

    }
}
