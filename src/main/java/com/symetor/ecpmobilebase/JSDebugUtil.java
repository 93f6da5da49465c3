/*
 * Provides a shake-to-open JavaScript console for the app's web views. A single shared instance is
 * set up with init, and setEnableDebug then registers or removes an accelerometer listener. A
 * strong shake opens a PopJSDebug popup. Commands typed there run through evaluateJavascript on
 * the topmost web view in the container, and each command and its result are appended to the popup
 * text. init must run before setEnableDebug, which otherwise returns false.
 */
package com.symetor.ecpmobilebase;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symetor.ecpmobilebase.pop.PopJSDebug;
import com.symetor.ecpmobilecore.util.CommHelper;

public class JSDebugUtil implements SensorEventListener,PopJSDebug.OnExeJSCommandListener {
    private Sensor sensor;
    private SensorManager sensorManager;
    private Context context;
    private ViewGroup webViewContaine;
    private View shouPopView;
    private PopJSDebug jsPOP;
    /**
     * The instance is created when the class loads, so the fields set by init are shared by every
     * caller of getInstance.
     */
    private static JSDebugUtil util=new JSDebugUtil();
    private JSDebugUtil(){}
    public static JSDebugUtil getInstance(){return util;}

    /**
     * @param shouPopParenView  显示位置参考view
     */
    public void init(Context context,ViewGroup webViewContaine,View shouPopParenView){
        this.context = context;
        this.webViewContaine=webViewContaine;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.shouPopView=shouPopParenView;
    }
    /**
     * Returns false when init has not supplied a context, container and sensor manager, or when
     * the device has no accelerometer. Disabling when no sensor is registered just returns true.
     */
    public boolean setEnableDebug(boolean enable){
        if(context==null || webViewContaine==null || sensorManager==null){
            if(context!=null) {
                Toast.makeText(context, "设备不支持重力感应", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (enable) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 得到加速度感应器
            if (sensor == null) {
                Toast.makeText(context, "设备不支持重力感应!", Toast.LENGTH_SHORT).show();
                return false;
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            if (sensor != null) {
                sensorManager.unregisterListener(this, sensor);
                sensor = null;
            }
        }
        return true;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            float x = values[SensorManager.DATA_X];
            float y = values[SensorManager.DATA_Y];
            float z = values[SensorManager.DATA_Z];
            // 任一轴加速度超过17，认为触发
            if ( (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17)) {
                // A new popup is built when none exists or the previous one is closed. While one
                // is showing, further shakes leave it alone.
                if(jsPOP==null||!jsPOP.isShowing())
                    jsPOP = new PopJSDebug(context,shouPopView);
                if(!jsPOP.isShowing()) {
                    jsPOP.clearText();
                    jsPOP.setListener(this);
                    jsPOP.show();
                }
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public void onPreExeJsCommandListener(String js) {
        // The target web view is looked up once and cached until onExeJsFinish clears it, so later
        // commands in the same session go to the same view.
        if(webView==null){
            webView=findTopWebView();
        }
        if(webView==null){
            jsPOP.addShowText("error:没有找到webView\n");
        }else{
            jsPOP.addShowText("exe:"+js+"\n");
            // The result comes back asynchronously. The callback appends it, and a value that
            // CommHelper.checkNull flags is shown as an error line.
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String s=null;
                    if(CommHelper.checkNull(value)){
                        s="error:js执行结果为空\n";
                    }else{
                        s="ret:"+value+"\n";
                    }
                    jsPOP.addShowText(s);
                }
            });
        }
    }

    @Override
    public void onExeJsFinish() {
        webView=null;
    }
    private WebView  webView;
    /**
     * Children are scanned from last to first, so the most recently added one wins. Each child is
     * cast to RelativeLayout and only its first child is checked. The method returns null when no
     * child holds a WebView or the container is empty.
     */
    private WebView findTopWebView(){
        int count=this.webViewContaine.getChildCount();
        WebView webview=null;
        for(int i=count-1;i>=0;i--){
            RelativeLayout rLayout=(RelativeLayout) this.webViewContaine.getChildAt(i);
            View view=rLayout.getChildAt(0);
            if(view instanceof WebView){
                webview=(WebView) view;
                break;
            }
        }
        return webview;
    }

}
