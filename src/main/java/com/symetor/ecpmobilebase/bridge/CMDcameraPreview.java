/*
 * Asks the system camera to take one photo and write it to the path given by the page. doWork
 * rejects a blank path and stores the request with webId and singlePic=true under
 * IConfig.p_cameraObj. It then calls run directly on the calling thread. run creates missing
 * parent directories and starts the capture with that file as output; the result returns with
 * IConfig.REQUEST_CODE_CAMERA.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.io.File;

public class CMDcameraPreview extends BaseCMD implements Runnable {
    private String mSavePath;

    public CMDcameraPreview(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        mSavePath = data.optString("path");
        if(mSavePath == null || mSavePath.trim().length() == 0)
            return mBridge.buildReturn(false, null);
        data.put("webId", mWebView.getTag().toString());
        data.put("singlePic", true);
        GlobalDataHelper.getInstance().put(IConfig.p_cameraObj, data);
        run();
        return mBridge.buildReturn(true, null);
    }

    @Override
    public void run() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mSavePath);
        if(!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(new File(mSavePath));
        // EXTRA_OUTPUT makes the camera app save the full image at this file instead of returning
        // only a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mContext.startActivityForResult(intent, IConfig.REQUEST_CODE_CAMERA);
    }
}
