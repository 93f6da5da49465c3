/*
 * Opens the system camera with an output file named YNT_ plus a timestamp and .jpg, placed by the
 * path FileHelper resolves for the external images content Uri. It ignores the request fields and
 * writes the chosen path and the webview tag into the request JSON. It stores that JSON under
 * IConfig.p_cameraObj and then starts the camera for REQUEST_CODE_CAMERA.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;

/**
 * 点开相机
 * [{"funcType": "takePhoto2","data": ""}]
 */
public class CMDtakePhoto2 extends BaseCMD {

    public CMDtakePhoto2(Activity context, WebView webview, WebBridge bridge) {
        super(context, webview, bridge);
    }

    @Override
    public String doWork(JSONObject data) {

        // Stays empty if resolving the folder throws, in which case the camera is still launched
        // with a Uri built from the empty path.
        String CAPTURE_ZHONSHI = "";
        try {
            Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String phonePath = FileHelper.getPath(mContext, mUri);
            File file = new File(phonePath);

            // If the resolved path is a file, its folder is used; otherwise the path itself is
            // treated as the folder, even when it does not exist.
            if (file.isFile()) {

                final File parentFile = file.getParentFile();
                CAPTURE_ZHONSHI = parentFile.getAbsolutePath() + File.separator + "YNT_" + TimeHelper.getCurrentStamp(7) + ".jpg";

            } else {// 文件夹

                CAPTURE_ZHONSHI = phonePath + File.separator + "YNT_" + TimeHelper.getCurrentStamp(7) + ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri imageUri = Uri.fromFile(new File(CAPTURE_ZHONSHI));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        } else {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Uri imageUri = Uri.fromFile(new File(CAPTURE_ZHONSHI));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        }
        data.put("path", CAPTURE_ZHONSHI);
        data.put("webId", mWebView.getTag().toString());
        GlobalDataHelper.getInstance().put(IConfig.p_cameraObj, data);
        // The JSON is stored before the camera starts, so path and webId are already in place when
        // the REQUEST_CODE_CAMERA result arrives.
        mContext.startActivityForResult(intent, IConfig.REQUEST_CODE_CAMERA);

        return mBridge.buildReturn(true, null);
    }
}
