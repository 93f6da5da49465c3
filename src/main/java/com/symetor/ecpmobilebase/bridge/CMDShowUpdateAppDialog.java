/*
 * Shows an app update dialog described by JSON. The data field is parsed into an AppUpdateBean
 * with GsonUtils. If parsing succeeds, the app size is stored under apk_length in
 * GlobalDataHelper, the dialog is shown and the reply is success. A null data object, or a bean
 * that GsonUtils returns as null, gives a failure reply.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.bean.AppUpdateBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/***
 函数功能：
 显示更新app对话框
 ****/
public class CMDShowUpdateAppDialog extends BaseCMD {
    /**
     * This field hides the inherited mContext but holds the same activity, typed as a Context.
     */
    private Context mContext;

    public CMDShowUpdateAppDialog(Activity context, WebView webView, WebBridge bridge) {
        super(context, webView, bridge);
        this.mContext = context;
    }

    @Override
    public String doWork(JSONObject data) {
        String result = "";
        if (data == null) {
            result = mBridge.buildReturn(false, "");
        } else {
            String jsonText = data.getString("data");
            AppUpdateBean appUpdateBean = GsonUtils.genObj(jsonText, AppUpdateBean.class);
            if (appUpdateBean != null) {
                //更新
                GlobalDataHelper.getInstance().put("apk_length", appUpdateBean.getAppSize());
                CommUtil.showUpdateAppDialog(mContext, appUpdateBean, new CCBCallBack() {
                    @Override
                    public void callback(Object obj) {
                    }
                });
                result = mBridge.buildReturn(true, "");
            } else {
                result = mBridge.buildReturn(false, "");
            }
        }


        return result;
    }

}
