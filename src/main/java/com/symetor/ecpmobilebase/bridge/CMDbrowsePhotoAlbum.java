/*
 * Opens the system picker for an image. The request data is tagged with the WebView's tag as webId
 * and stored in GlobalDataHelper under IConfig.p_AlbumObj before the picker starts. The choice
 * comes back through the activity result with IConfig.REQUEST_CODE_PICTURE.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 浏览手机相册
 *
 */
public class CMDbrowsePhotoAlbum extends BaseCMD{
    public CMDbrowsePhotoAlbum(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        data.put("webId", mWebView.getTag().toString());
        GlobalDataHelper.getInstance().put(IConfig.p_AlbumObj, data);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mContext.startActivityForResult(Intent.createChooser(intent, "选择文件"), IConfig.REQUEST_CODE_PICTURE);
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the picker intent, only a toast is shown; doWork still
            // reports success.
            Toast.makeText(mContext, "未安装文件管理应用", Toast.LENGTH_SHORT).show();
        }
        return mBridge.buildReturn(true, null);
    }
}
