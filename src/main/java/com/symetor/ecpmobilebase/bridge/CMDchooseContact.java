/*
 * Starts the system contact picker for the page. First it stores the request data, with the
 * WebView's tag as webId, in GlobalDataHelper under "_chooseContact". The chosen contact comes
 * back through the activity result with request code 123087, while doWork returns success
 * immediately.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 选择联系人
 *
 */
public class CMDchooseContact extends BaseCMD{
    public CMDchooseContact(Activity context, WebView webView, WebBridge bridge){
        super(context, webView, bridge);
    }

    @Override
    public String doWork(JSONObject data) {
        data.put("webId", mWebView.getTag().toString());
        GlobalDataHelper.getInstance().put("_chooseContact", data);
        Intent contact=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
        mContext.startActivityForResult(contact, 123087);
        return mBridge.buildReturn(true, "");
    }
}
