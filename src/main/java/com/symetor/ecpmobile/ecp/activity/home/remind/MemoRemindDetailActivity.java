/*
 * Shows the details of one remind, read from a JSON object that arrives in the "data" extra and
 * that the annotations also save and restore as instance state. onCreate fills the title, time,
 * repetition and remark rows from the keys name, time, repitition and other. Back is the only
 * click this screen handles.
 */
package com.symetor.ecpmobile.ecp.activity.home.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.utils.StatusBarUtil;
import com.symetor.ecpmobilecore.BaseFragmentActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInstanceState;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;

@HALayout(layout = R.layout.support_simple_spinner_dropdown_item)
public class MemoRemindDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    @HAFindView(Id = R.id.view_title)
    TextView mViewTitle;
    @HAFindView(Id = R.id.lin_remind_detail_activity)
    LinearLayout mLinDetailActivity;
    /**
     * Starts as an empty object, so when neither the extra nor saved state supplies one, every
     * getString call in onCreate reads from an empty object.
     */
    @HABundle(name = "data",type = BundleType.JSONOBJECT)
    @HAInstanceState(name = "data",type = BundleType.JSONOBJECT)
    private JSONObject obj = new JSONObject();
    @HASetListener(Id = R.id.view_back)
    TextView mViewBack;
    @HAFindView(Id = R.id.remind_detail_pic)
    ImageView mDetailPic;
    @HAFindView(Id = R.id.remind_detail_title)
    TextView mDetailTitle;
    @HAFindView(Id = R.id.remind_detail_time)
    TextView mDetailTime;
    @HAFindView(Id = R.id.remind_detail_repitition)
    TextView mDetailRepitition;
    @HAFindView(Id = R.id.remind_detail_remark)
    TextView mDetailRemark;
    @HAFindView(Id = R.id.remind_detail_from)
    TextView mDetailFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only for a non-zero system mode. It moves the root down by the status bar height
        // and sets a white bar in light mode. The root's parent must be a FrameLayout for the cast
        // to succeed.
        if (StatusBarUtil.getSystemMode(this) !=0){
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mLinDetailActivity.getLayoutParams();
            mParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            mLinDetailActivity.setLayoutParams(mParams);
            CommHelper.setWindowStatusBarColor(this,getResources().getColor(R.color.color_ffffff));
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.getSystemMode(this));
        }
        mViewBack.setVisibility(View.VISIBLE);
        mViewTitle.setText(getResources().getString(R.string.memo_remind_detail));
        mDetailTitle.setText(obj.getString("name"));
        // Each detail row puts a fixed Chinese label (time, repeat, remark) before the value. The
        // title row has no label.
        mDetailTime.setText("时间:" + obj.getString("time"));
        mDetailRepitition.setText("重复:" + obj.getString("repitition"));
        mDetailRemark.setText("备注:" + obj.getString("other"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_back:
                finish();
                break;
            default:
                break;
        }
    }
}
