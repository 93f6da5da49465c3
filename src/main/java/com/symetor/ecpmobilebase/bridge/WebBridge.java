/*
 * Acts as the WebChromeClient side of a JavaScript-to-native bridge and as a listener on the
 * shared HandlerHelper. Pages call native code through prompt(): onJsPrompt turns the prompt
 * message into a class named CMD plus the message in the runtime class's package, builds it with
 * this Activity, WebView and bridge, runs doWork on the JSON from the default value and confirms
 * the prompt with the returned text. Native results go back either synchronously through
 * buildReturn and callForSTM, or by posting evaluateJavascript calls to PJF functions on the
 * WebView's thread, whose return values onReceiveValue logs. Registration happens in the
 * constructor and removal in finalize.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

public class WebBridge extends WebChromeClient implements HandlerHelper.HandlerListener ,ValueCallback<String>{
    protected Activity mContext;
    protected WebView mWebView;
    public WebBridge(Activity context,WebView webView){
        this.mContext=context;
        this.mWebView=webView;
        // Registers in the constructor, so every bridge receives every HandlerHelper message;
        // handleMessage filters by WebView tag where needed.
        HandlerHelper.getInstance().addHandleListener(this);
    }
    @Override
    protected void finalize() throws Throwable {
        // Unregisters only when the object is finalized.
        HandlerHelper.getInstance().removeHandleListener(this);
        super.finalize();
    }

    /**
     *
     * @param defaultValue 数据格式为：{key1:valuea,key2:valueb}
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        DefalutLogger.getInstance().OnInfo("m=" + message + ",d=" + defaultValue);

        long t = System.currentTimeMillis();
        JSONObject data;
        try {
            // A malformed or null defaultValue falls back to an empty object, so the command still
            // runs with only webId.
            data = new JSONObject(defaultValue);
        } catch (Exception e) {
            data = new JSONObject();
        }
        // The WebView must carry a tag; its text identifies the calling page to the command.
        data.put("webId",mWebView.getTag().toString());
        try {
            //按message反射创建同包下对应的CMD命令类并执行
            Class<?> classz = Class.forName( getClass().getPackage().getName()+ "." + "CMD" + message);
            BaseCMD base = (BaseCMD) classz.getDeclaredConstructor(new Class<?>[]{Activity.class, WebView.class,WebBridge.class}).newInstance(new Object[]{mContext, mWebView,this});
            String ret = base.doWork(data);
            result.confirm(ret);
            DefalutLogger.getInstance().OnInfo("rm=" + message + ",t=" + (System.currentTimeMillis() - t) + ",r=" + ret);
        } catch (Throwable e) {
            // Any failure, from a missing class or constructor to an error inside doWork, confirms
            // a failure result naming the message and the raw parameters.
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("not find method=" + message, e);
            result.confirm(buildReturn(false,"not find method=" + message+",params="+defaultValue));
        }
        // Returning true means the prompt is handled here and no dialog is shown; the confirmed
        // text becomes prompt's return value in JavaScript.
        return true;
    }

    public String buildReturn(boolean isOK,String obj) {
        JSONObject ret = new JSONObject();
        String str ="";
        if (obj != null) {
            // Double quotes are replaced by ##, so obj {"a":1} is stored as {##a##:1} and the page
            // has to reverse this; null gives an empty result in both branches.
            str = obj.replaceAll("\"", "##");
        }
        if (isOK) {
            ret.put("result", str);
            ret.put("success", true);
            DefalutLogger.getInstance().OnDebug(ret.toString());
            return ret.toString();

        } else {
            ret.put("success", false);
            ret.put("result", str);
            return ret.toString();
        }
    }


    /**
     * 回调js的PJF.event.publish
     * @param eventId
     * @param execOk
     * @param data
     * @param serversData
     * @return
     */
    public String callJS(final String eventId, boolean execOk, String data,final String serversData) {
        // data gets the same quote-to-## replacement; null becomes "{}" on success and "" on
        // failure. The JSON text and serversData are each passed as quoted JavaScript strings, so
        // the page receives strings, not objects.
        final JSONObject ret = new JSONObject();
        String str = "{}";
        if (data != null) {
            str = data.replaceAll("\"", "##");
        }
        if (execOk) {
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : str);
        }
        if (mWebView != null) {
            // evaluateJavascript has to run on the WebView's thread, so the call is posted, and
            // the JSON text is returned to the caller before the script runs.
            mWebView.post(new Runnable() {
                @Override
                public void run()
                {
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.event.publish('" + eventId + "'," + ret.toString() + ",'"+(serversData==null?"":serversData)+"')");
                    mWebView.evaluateJavascript("javascript:PJF.event.publish('" + eventId + "'," + org.json.JSONObject.quote(ret.toString()) + ","+org.json.JSONObject.quote(serversData==null?"":serversData)+")",WebBridge.this);
                }
            });
        }
        return ret.toString();
    }

    /**
     * Sends the JSON as an object literal without quote replacement; on success only success true
     * is sent and data is left out, and serversData is inserted as written, so it must be a valid
     * JavaScript expression.
     */
    public String callJS2(final String eventId, boolean execOk, String data,final String serversData) {
        final JSONObject ret = new JSONObject();
        String str = "{}";
        if (data != null) {
            str = data;
        }
        if (execOk) {
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : str);
        }
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run()
                {
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.event.publish('" + eventId + "'," + ret.toString() + ",'"+(serversData==null?"":serversData)+"')");
                    mWebView.evaluateJavascript("javascript:PJF.event.publish('" + eventId + "'," + ret.toString() + ","+(serversData==null?"":serversData)+")",WebBridge.this);
                }
            });
        }
        return ret.toString();
    }


    /**
     * 回调js的PJF.event.publish
     * @param eventId
     * @param execOk
     * @param data
     * @return
     */
    public String callJS(final String eventId, boolean execOk, String data) {
        // Same encoding as the four-argument callJS, without the serversData argument.
        final JSONObject ret = new JSONObject();
        String str = "{}";
        if (data != null) {
            str = data.replaceAll("\"", "##");
        }
        if (execOk) {
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            ret.put("result", data == null ? "" : str);
        }
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run()
                {
                    DefalutLogger.getInstance().OnDebug("javascript:PJF.event.publish('" + eventId + "'," + ret.toString() + ")");
                    mWebView.evaluateJavascript("javascript:PJF.event.publish('" + eventId + "'," + org.json.JSONObject.quote(ret.toString()) + ")",WebBridge.this);
                }
            });
        }
        return ret.toString();
    }

    /**
     * 回调js的PJF.communication.shell.OnDnsResolved
     * @param execOk
     * @param data
     * @return
     */
    public String callJsForDNS(boolean execOk, String data) {
        final JSONObject ret = new JSONObject();
        String str = "{}";
        if (data != null) {
            str = data.replaceAll("\"", "##");
        }
        if (execOk) {
            ret.put("result", str);
            ret.put("success", true);
        } else {
            ret.put("success", false);
            // The failure branch keeps data's original quotes, while the success branch uses the
            // ##-replaced text.
            ret.put("result", data == null ? "" : data);
        }
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run()
                {
                    mWebView.evaluateJavascript("javascript:PJF.communication.shell.OnDnsResolved(" + org.json.JSONObject.quote(ret.toString()) + ")",WebBridge.this);
                }
            });
        }
        return ret.toString();
    }
    /**
     * The download notifications post to the WebView with no null check, so mWebView must be set;
     * file names are passed as quoted JavaScript strings.
     */
    public void callJsForOnDownloadNew(final String fileName) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("javascript:PJF.communication.FileDownload.OnDownloadNew("+org.json.JSONObject.quote(fileName)+")",WebBridge.this);
            }
        });
    }
    public void callJsForOnProgressUpdate(final String fileName, final int progress,final int rate,final int status) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // progress, rate and status go into the script as plain integers; the script's
                // return value is not logged here.
                mWebView.evaluateJavascript("javascript:PJF.communication.FileDownload.OnProgressUpdate("+org.json.JSONObject.quote(fileName)+","+progress+","+rate+","+status+")",null);
            }
        });
    }
    public void callJsForOnDownloadFailed(final String fileName) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("javascript:PJF.communication.FileDownload.OnDownloadFailed("+org.json.JSONObject.quote(fileName)+")",WebBridge.this);
            }
        });
    }

    public void OnDownloadCompleted(final String fileName) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("javascript:PJF.communication.FileDownload.OnDownloadCompleted("+org.json.JSONObject.quote(fileName)+")",WebBridge.this);
            }
        });
    }


    /**
     * Turns a result array into a status JSON and publishes it through callJS. Element 0 is the
     * code: anything but DRV0000000 or "0" yields status "0", that code as pchErrCode, and
     * pchError from element 1 or the Chinese text for "unknown error".
     */
    public String callJSForSTM(final String eventId, String[] reslut,String[] keys){
        final JSONObject oo=new JSONObject();
        if(reslut==null||keys==null){
            return callJS(eventId,false,"");
        }
        if (!"DRV0000000".equals(reslut[0])&& !"0".equals(reslut[0])) {
            oo.put("pchErrCode",reslut[0]);
            oo.put("status","0");
            if (reslut.length>1){
                oo.put("pchError",reslut[1]);
            }else{
                oo.put("pchError","未知错误。");
            }
            return callJS(eventId,false,oo.toString());
        }else{
            // Success gets status "1". With no keys, element 1 (or "") becomes pchError; otherwise
            // keys[i] takes element i+1 until either array ends, e.g. result {"0","A","B"} with
            // keys {"k1","k2","k3"} sets k1=A and k2=B and skips k3.
            oo.put("status","1");
            oo.put("pchErrCode",reslut[0]);
            if(keys.length<=0){
                oo.put("pchError",reslut.length>1?reslut[1]:"");
            }else{
                oo.put("pchError","");
                for(int i=0;i<keys.length&&i+1<reslut.length;i++){
                    oo.put(keys[i],reslut[i+1]);
                }
            }

            // callJS can be overridden, so a subclass decides how this JSON is finally encoded.
            return callJS(eventId,true,oo.toString());
        }
    }

    /**
     * Same mapping as callJSForSTM, but returned synchronously through buildReturn without calling
     * into the page.
     */
    public String callForSTM(String[] reslut,String[] keys){
        final JSONObject oo=new JSONObject();
        if(reslut==null||keys==null){
            return buildReturn(false,"");
        }
        if (!"DRV0000000".equals(reslut[0])&& !"0".equals(reslut[0])) {
            oo.put("pchErrCode",reslut[0]);
            oo.put("status","0");
            if (reslut.length>1){
                oo.put("pchError",reslut[1]);
            }else{
                oo.put("pchError","未知错误。");
            }
            return buildReturn(false,oo.toString());
        }else{
            oo.put("status","1");
            oo.put("pchErrCode",reslut[0]);
            if(keys.length<=0){
                oo.put("pchError",reslut.length>1?reslut[1]:"");
            }else{
                oo.put("pchError","");
                for(int i=0;i<keys.length&&i+1<reslut.length;i++){
                    oo.put(keys[i],reslut[i+1]);
                }
            }

            return buildReturn(true,oo.toString());
        }
    }

    @Override
    public void handleMessage(Message msg, boolean mainThread) {
        // This code reaches every bridge; the noteOne code below only acts on the bridge whose
        // WebView tag equals arg1 as text.
        if(msg.what==IConfig.H_bridge_noteALL_callJS4Params){
            calljs4params(msg);
        }else if(msg.what==IConfig.H_bridge_noteOne_callJS4Params){
            if(mWebView.getTag().equals(msg.arg1+"")){
                calljs4params(msg);
            }
        }
    }

    private void calljs4params(Message msg){
        String[] params = (String[]) msg.obj;
        // obj must be a four-element String array of event id, "1" for success (anything else
        // means failure), data and serversData; other shapes are ignored.
        if(params!=null&&params.length==4){
            if("1".equals(params[1])) {
                callJS(params[0],true,params[2],params[3]);
            }else{
                callJS(params[0],false,params[2],params[3]);
            }
        }
    }

    @Override
    public void onReceiveValue(String value) {
        // Receives JavaScript return values for the calls that passed this bridge as their
        // callback, and only logs them.
        DefalutLogger.getInstance().OnDebug("jsBack="+value);
    }
}
