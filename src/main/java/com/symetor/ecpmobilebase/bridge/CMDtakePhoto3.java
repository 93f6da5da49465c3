/*
 * Opens the system camera and saves the photo to a page-given path, falling back to the
 * DCIM/Camera folder of external storage when none is given. A folder gets a generated timestamp
 * .jpg name, and a file path gets its parent created. The request JSON with the final path, but
 * without a webId, is stored under IConfig.p_cameraObj. The camera then starts with
 * REQUEST_CODE_SHUIIYIN_CAMERRA and an outputFormat extra naming JPEG.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;

/**
 * 相机拍摄
 */

public class CMDtakePhoto3 extends BaseCMD {

    public CMDtakePhoto3(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {

        String eventId = data.optString("eventId");
        String mSavePath = data.optString("path");
        File f;
        // Example: with no path given, DCIM/Camera is created here and, being a directory,
        // receives a stamp-named .jpg in the branch below.
        if (CommHelper.checkNull(mSavePath)) {
            // 未指定路径时使用系统相册目录
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera");
            if (!f.exists()) f.mkdirs();

        } else {
            f = new File(mSavePath);
        }


        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A path that does not exist yet fails isDirectory and is used as the file name itself.
        if (f.isDirectory()) {// 文件夹
            if (!f.exists()) f.mkdirs();

            mSavePath = f.getAbsolutePath() + File.separator + TimeHelper.getCurrentStamp(7) + ".jpg";
        } else {// 文件

            File file = f.getParentFile();
            if (!file.exists()) file.mkdirs();
        }
        data.put("path", mSavePath);
        // Unlike the other camera commands, no webId is added before storing.
        GlobalDataHelper.getInstance().put(IConfig.p_cameraObj, data);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri imageUri = Uri.fromFile(new File(mSavePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Uri imageUri = Uri.fromFile(new File(mSavePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // 拍照输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result returns with REQUEST_CODE_SHUIIYIN_CAMERRA rather than REQUEST_CODE_CAMERA,
        // so it can be told apart from the other camera commands.
        mContext.startActivityForResult(intent, IConfig.REQUEST_CODE_SHUIIYIN_CAMERRA);

        return mBridge.buildReturn(true, null);
    }

}
