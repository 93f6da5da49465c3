/*
 * ID card capture screen. Tapping idcard0 or idcard1 launches the scanner for the front or the
 * back. onActivityResult hands the result to the authentication controller, then copies the
 * recognized fields into one cardData object, shows each side's picture and saves the front
 * picture to a temporary PNG file. Tapping next forwards cardData as a JSON string, plus the saved
 * front picture path, to the confirmation screen, but only once enough fields have been collected.
 * The activity is added to the global navigation stack in init and removed in onDestroy.
 */
package com.symetor.ecpmobile.ecp.activity.author;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.cloudauthentication.controller.CloudAuthenticationController;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

/**
 * <pre>
 *     desc   : 扫描身份证界面
 * </pre>
 */
@HALayout(layout = R.layout.notification_template_lines)
public class AuthorIDCardInputVC extends BaseActivity implements View.OnClickListener {

    @HASetListener(Id = R.id.left)
    private View left;
    @HASetListener(Id = R.id.idcard0)
    private View idcard0;
    @HASetListener(Id = R.id.idcard1)
    private View idcard1;
    @HASetListener(Id = R.id.next)
    private View next;
    @HAFindView(Id = R.id.headerBar_headertext)
    private TextView title;
    @HAFindView(Id = R.id.idcard0_pic)
    private ImageView idcard0_pic;
    @HAFindView(Id = R.id.idcard1_pic)
    private ImageView idcard1_pic;
    /**
     * 扫描身份证正面
     */
    public final static int REQUEST_CODE_IDCARD_SIDE_FRONT = 1;

    /**
     * 扫描身份证反面
     */
    public final static int REQUEST_CODE_IDCARD_SIDE_BACK = 2;

    /**
     * Front and back scan results accumulate into this one object under fixed keys, and next sends
     * it on as a string.
     */
    private JSONObject cardData = new JSONObject();
    /**
     * Holds the file path of the saved front picture; it keeps its previous value when a save
     * fails.
     */
    private String bitmap0SavePath = "";

    @Override
    protected void init() {
        //绑定到堆栈，方便导航
        GlobalDataHelper.getInstance().addAty(AuthorIDCardInputVC.this);
        //初始化OCR识别
        CloudAuthenticationController.getInstance().initOcr(AuthorIDCardInputVC.this, "YOUR_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.left == id) {
            AuthorIDCardInputVC.this.finish();
        } else if (R.id.idcard0 == id) {
            // The request code tells the two scans apart in onActivityResult: 1 is the front side,
            // 2 is the back side. The arguments are (context, isVertical, isFront, requestCode).
            CloudAuthenticationController.getInstance().startScanIDCardActivity(this, 1, 1, REQUEST_CODE_IDCARD_SIDE_FRONT);
        } else if (R.id.idcard1 == id) {
            // Back side scan; its result returns under REQUEST_CODE_IDCARD_SIDE_BACK.
            CloudAuthenticationController.getInstance().startScanIDCardActivity(this, 1, 0, REQUEST_CODE_IDCARD_SIDE_BACK);
        } else if (R.id.next == id) {
            // The front can add at most six keys (name, sex, democracy, birthday, address, no) and
            // the back at most two (org, validity). Reaching seven therefore needs at least one
            // back field and at least five front fields; for example, six front fields plus
            // validity gives seven and passes.
            if (cardData.length() < 7) {
                Toast.makeText(this, "请正确拍取身份证正反面信息", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle mBundle = new Bundle();
            mBundle.putString("cardData", cardData.toString());
            mBundle.putString("bitmap0SavePath", bitmap0SavePath);
            IntentHelper.startIntent2Activity(this, "appccbecpmobileocc_authorIDCardConfire", mBundle);
        }
    }

    /**
     * ActivityResult
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // In both branches the controller processes resultCode and data first; the field parsing
        // then runs whatever the result code is and does nothing when data is null.
        if (requestCode == REQUEST_CODE_IDCARD_SIDE_FRONT) {
            CloudAuthenticationController.getInstance().ScanIDCardActivityResult(resultCode, data);
            recognition_IDCARD_FRONT(data);

        } else if (requestCode == REQUEST_CODE_IDCARD_SIDE_BACK) {
            CloudAuthenticationController.getInstance().ScanIDCardActivityResult(resultCode, data);
            recognition_IDCARD_BACK(data);
        }
    }

    /**
     * 拍照反面
     */
    private void recognition_IDCARD_BACK(final Intent data) {
        // Each extra is copied only when present, so a partial scan leaves values from an earlier
        // scan of the same side in place.
        if (data != null) {
            String org = data.getStringExtra("com.brivono.ocrlib.authority");
            if (org != null) {
                cardData.put("org", org);
            }
            String validity = data.getStringExtra("com.brivono.ocrlib.validity");
            if (validity != null) {
                cardData.put("validity", validity);
            }
            byte[] bitmapPicture = data.getByteArrayExtra("com.brivono.ocrlib.picture");
            if (bitmapPicture != null) {
                // The back picture is only displayed; unlike the front picture, it is not saved to
                // a file.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapPicture, 0, bitmapPicture.length);
                idcard1_pic.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 拍照正面
     */
    private void recognition_IDCARD_FRONT(final Intent data) {
        if (data != null) {
            String name = data.getStringExtra("com.brivono.ocrlib.name");
            if (name != null) {
                cardData.put("name", name);
            }
            String sex = data.getStringExtra("com.brivono.ocrlib.sex");
            if (sex != null) {
                cardData.put("sex", sex);
            }
            String nation = data.getStringExtra("com.brivono.ocrlib.nation");
            if (nation != null) {
                // The nation value is stored under the key democracy, not nation.
                cardData.put("democracy", nation);
            }
            String date = data.getStringExtra("com.brivono.ocrlib.date");
            if (date != null) {
                cardData.put("birthday", date);
            }
            String address = data.getStringExtra("com.brivono.ocrlib.address");
            if (address != null) {
                cardData.put("address", address);
            }
            String id = data.getStringExtra("com.brivono.ocrlib.id");
            if (id != null) {
                cardData.put("no", id);
            }

            byte[] bitmapPicture = data.getByteArrayExtra("com.brivono.ocrlib.picture");
            if (bitmapPicture != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapPicture, 0, bitmapPicture.length);
                // The file name is the app temporary directory path followed by a timestamp from
                // TimeHelper.getCurrentStamp(7) and .png.
                String tmpPath = EnvironmentHelper.getAppTmpDir().getAbsolutePath() + TimeHelper.getCurrentStamp(7) + ".png";
                // The path is recorded only when savePic reports success; the picture is shown
                // either way.
                if (BitmapHelper.savePic(bitmap, tmpPath, Bitmap.CompressFormat.PNG))
                    bitmap0SavePath = tmpPath;
                //显示到界面
                idcard0_pic.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁绑定，方便导航
        GlobalDataHelper.getInstance().removeAty(AuthorIDCardInputVC.this);
    }
}
