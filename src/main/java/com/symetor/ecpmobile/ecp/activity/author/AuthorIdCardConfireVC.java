/*
 * Shows the ID-card fields and front-side image handed over in the launch bundle, and on
 * confirmation sends them to the server for a check. `onClick` shows a loading dialog and calls
 * `request`, which chains two `HTask`s: the first builds name/value arrays, has them encoded and
 * posts the encoded payload as a form, and its return value is passed as `d` to the second. The
 * second task is flagged to run on the main thread; it parses the reply and hands it to
 * `dealCardConfire`, which either opens the face-auth screen or reports the failure. The activity
 * is registered with `GlobalDataHelper` in `init` and removed in `onDestroy`.
 */
package com.symetor.ecpmobile.ecp.activity.author;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.thread.HTask;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;

import java.util.HashMap;
import java.util.Map;

@HALayout(layout = R.layout.notification_template_media)
public class AuthorIdCardConfireVC extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the bundle's `cardData` JSON; its keys `name`, `no`, `sex` and `validity` are
     * used both for display and for the request, and the object is forwarded unchanged on success.
     */
    @HABundle(name = "cardData", type = BundleType.JSONOBJECT)
    private JSONObject cardData = new JSONObject();
    /**
     * Path of the saved front-side image: it is decoded for display, read and encoded into the
     * request, and forwarded to the next screen.
     */
    @HABundle(name = "bitmap0SavePath")
    private String bitmap0SavePath = "";
    @HASetListener(Id = R.id.left)
    private View left;
    @HAFindView(Id = R.id.idcard0_pic)
    private ImageView idcard0_pic;
    @HAFindView(Id = R.id.name)
    private TextView name;
    @HAFindView(Id = R.id.no)
    private TextView no;
    @HAFindView(Id = R.id.sex)
    private TextView sex;
    @HAFindView(Id = R.id.validity)
    private TextView validity;
    @HASetListener(Id = R.id.cancel)
    private View cancel;
    @HASetListener(Id = R.id.ok)
    private View ok;

    @Override
    protected void init() {
        // Paired with `removeAty` in `onDestroy`, so the global activity list holds this screen
        // only while it exists.
        GlobalDataHelper.getInstance().addAty(this);
        name.setText(cardData.optString("name"));
        no.setText(cardData.optString("no"));
        sex.setText(cardData.optString("sex"));
        validity.setText(cardData.optString("validity"));
        // Catches `Throwable`, not just `Exception`, so an image that fails to decode or load
        // leaves the screen usable with an empty picture.
        try {
            idcard0_pic.setImageBitmap(BitmapFactory.decodeFile(bitmap0SavePath));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                // The dialog shown here is dismissed on the failure and success paths inside
                // `request` and `dealCardConfire`.
                LoadingDialog2.getInstance(this).show();
                request();
                break;
        }
    }

    private void request() {
        new HTask() {
            @Override
            public Object doTask(Object d) {
                String sendData = null;
                try {
                    String PLAT_FLOW_NO = CommUtil.getString("platFlowNo");
                    String Usr_ID = CommUtil.getString("usrId");
                    // `n` holds field names and `v` their values at the same index, so each
                    // name/value pair must be added together and in this order.
                    JSONArray n = new JSONArray(), v = new JSONArray();

                    n.put("Serv_Tp");
                    v.put("ZF");
                    n.put("Usr_ID");
                    v.put(Usr_ID);

                    n.put("Cst_Nm");
                    v.put(cardData.optString("name"));
                    n.put("Crdt_TpCd");
                    v.put("1010");
                    n.put("Crdt_No");
                    v.put(cardData.optString("no"));
                    n.put("Gnd_Cd");
                    v.put(cardData.optString("sex"));
                    n.put("Rsrv_TpCd");
                    v.put("1");
                    n.put("PLAT_FLOW_NO");
                    v.put(PLAT_FLOW_NO);
                    n.put("Image");
                    byte[] b = FileHelper.readFile(bitmap0SavePath);
                    // The raw image file bytes go out as URL-safe Base64 under the `Image` name.
                    v.put(Base64.encodeToString(b, Base64.URL_SAFE));
                    // 加密
                    String encodeData = OkHttpHelper.getHelper().sendDataEncode("https://health.service.example/home/hcumv/security/encode", n, v);
                    // If encoding fails, `sendData` stays null, so after this dismissal the
                    // chained task also shows the data-error toast.
                    if (encodeData == null) {
                        LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
                    } else {
                        String url = "https://bank.service.example/service/DedicatedService";
                        Map<String, String> maps = new HashMap<>();
                        // The form carries a transaction code, a channel code and the encoded
                        // payload; the response body string becomes this task's result.
                        maps.put("TXCODE", "EC2002");
                        maps.put("Chnl_TpCd", "H7");
                        maps.put("ccbParam", encodeData);
                        sendData = OkHttpHelper.getHelper().postForm(url, maps);

                    }

                } catch (Exception e) {
                    LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
                    e.printStackTrace();
                }
                return sendData;
            }
        }.addTaskAfter(new HTask() {
            @Override
            public Object doTask(Object d) {
                // `d` is null when encoding failed, an exception was caught above, or the post
                // returned null.
                if (d != null) {
                    try {
                        // A reply that is not valid JSON is caught below and reported as a
                        // transaction error.
                        dealCardConfire(new JSONObject(d.toString()));
                    } catch (Exception e) {
                        LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
                        e.printStackTrace();
                        Toast.makeText(AuthorIdCardConfireVC.this, "交易错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(AuthorIdCardConfireVC.this, "获取数据错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
                }
                return null;
            }
        }.setMainThread(true)).exe();

    }

    private void dealCardConfire(JSONObject resData) {
        // A missing or false `SUCCESS` shows `ERRORMSG` but keeps the screen open, so the user can
        // press OK again.
        if (resData.optBoolean("SUCCESS", false)) {
            String StrUsInd_1 = resData.optString("StrUsInd_1");
            LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
            // Only `StrUsInd_1` equal to "0" continues; the bundle reuses the same key names this
            // screen reads from its own launch bundle.
            if ("0".equals(StrUsInd_1)) {
                Bundle bundle = new Bundle();
                bundle.putString("cardData", cardData.toString());
                bundle.putString("bitmap0SavePath", bitmap0SavePath);
                // The target screen is resolved from a string name by `IntentHelper`.
                IntentHelper.startIntent2Activity(this, "appccbecpmobileocc_authorface", bundle);
            } else {
                Toast.makeText(AuthorIdCardConfireVC.this, "身份信息校验失败，请重新录入", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(AuthorIdCardConfireVC.this, resData.optString("ERRORMSG"), Toast.LENGTH_SHORT).show();
            LoadingDialog2.getInstance(AuthorIdCardConfireVC.this).dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalDataHelper.getInstance().removeAty(this);
    }
}
