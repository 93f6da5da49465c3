/*
 * Lets the user pick one of two app variants, a child row or a parent row, and stores the pick
 * under the preference key currentVersionType ("1" for the child row, "0" for the parent row).
 * init preselects the child row. onClick then swaps the highlight drawables and text colours
 * between the rows as they are tapped. Confirming writes first_in_app = true, opens MainActivity
 * and closes this screen. The activity registers itself with GlobalDataHelper in init and
 * unregisters in onDestroy.
 */
package com.symetor.ecpmobile.ecp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.utils.StatusBarUtil;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;

@HALayout(layout = R.layout.notification_template_part_chronometer)
public class ChoiceVersionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fields annotated with HASetListener deliver their clicks to onClick below, which switches on
     * the view id; HAFindView fields are only looked up.
     */
    @HASetListener(Id = R.id.make_sure)
    Button mBtnMakeSure;
    @HAFindView(Id = R.id.child_view)
    TextView mTxtChildView;
    @HAFindView(Id = R.id.child_describe_view)
    TextView mTxtChildDesView;
    @HAFindView(Id = R.id.parent_view)
    TextView mTxtParentView;
    @HAFindView(Id = R.id.parent_describe_view)
    TextView mTxtParentDesView;
    @HAFindView(Id = R.id.child_check_view)
    ImageView mImgChild;
    @HAFindView(Id = R.id.parent_check_view)
    ImageView mImgParent;
    @HASetListener(Id = R.id.lin_child_view)
    LinearLayout mLinChildView;
    @HASetListener(Id = R.id.lin_parent_view)
    LinearLayout mLinParentView;
    @HAFindView(Id = R.id.lin_choice_version)
    LinearLayout mLinChoiceVersion;

    @Override
    protected void init() {
        super.init();
        // Registered here and removed in onDestroy, so the two calls must stay paired.
        GlobalDataHelper.getInstance().addAty(this);
        // A nonzero system mode turns on the drawn status bar. The root row is pushed down by the
        // status bar height so content does not sit under the bar, the bar is painted white, and
        // light mode is requested with the same mode value.
        if (StatusBarUtil.getSystemMode(this) != 0) {
            // The cast only holds while lin_choice_version sits directly in a FrameLayout; any
            // other parent throws ClassCastException here.
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mLinChoiceVersion.getLayoutParams();
            mParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            mLinChoiceVersion.setLayoutParams(mParams);
            CommHelper.setWindowStatusBarColor(this, getResources().getColor(R.color.color_ffffff));
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.getSystemMode(this));
        }
        // Same state as tapping the child row in onClick, so the screen opens with the child row
        // highlighted.
        mBtnMakeSure.setText(getResources().getString(R.string.finish));
        mLinChildView.setBackground(getResources().getDrawable(R.drawable.version_2));
        mLinParentView.setBackground(getResources().getDrawable(R.drawable.version_3));
        mImgChild.setBackground(getResources().getDrawable(R.drawable.version_select_2));
        mImgParent.setBackground(getResources().getDrawable(R.drawable.version_select_3));
        mTxtChildView.setTextColor(getResources().getColor(R.color.color_ffffff));
        mTxtChildDesView.setTextColor(getResources().getColor(R.color.color_ffffff));
        mTxtParentView.setTextColor(getResources().getColor(R.color.color_000000));
        mTxtParentDesView.setTextColor(getResources().getColor(R.color.color_000000));
        // Writing "1" now means the confirm check in onClick finds a stored value even if the user
        // never taps a row.
        SharedPreferencesHelper.getInstance().put("currentVersionType", "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_sure:
                // Blocks confirming with a toast while no version type is stored.
                if (TextUtils.isEmpty(SharedPreferencesHelper.getInstance().getString("currentVersionType", ""))) {
                    Toast.makeText(this, getResources().getString(R.string.choice_version), Toast.LENGTH_SHORT).show();
                    return;
                }
                // GuideActivity reads this flag on later launches to skip straight to
                // WelcomeActivity.
                SharedPreferencesHelper.getInstance().put("first_in_app", true);
                IntentHelper.startIntent2Activity(this, MainActivity.class);
                finish();
                break;
            // Child row chosen: the child row gets the version_2 look with white text, the parent
            // row version_3 with black text, and "1" is stored.
            case R.id.lin_child_view:
                mBtnMakeSure.setText(getResources().getString(R.string.finish));
                mLinChildView.setBackground(getResources().getDrawable(R.drawable.version_2));
                mLinParentView.setBackground(getResources().getDrawable(R.drawable.version_3));
                mImgChild.setBackground(getResources().getDrawable(R.drawable.version_select_2));
                mImgParent.setBackground(getResources().getDrawable(R.drawable.version_select_3));
                mTxtChildView.setTextColor(getResources().getColor(R.color.color_ffffff));
                mTxtChildDesView.setTextColor(getResources().getColor(R.color.color_ffffff));
                mTxtParentView.setTextColor(getResources().getColor(R.color.color_000000));
                mTxtParentDesView.setTextColor(getResources().getColor(R.color.color_000000));
                SharedPreferencesHelper.getInstance().put("currentVersionType", "1");
                break;
            // Parent row chosen: the mirror image of the child case, with version_1 on the parent
            // row, white parent text and "0" stored.
            case R.id.lin_parent_view:
                mBtnMakeSure.setText(getResources().getString(R.string.finish));
                mLinChildView.setBackground(getResources().getDrawable(R.drawable.version_3));
                mLinParentView.setBackground(getResources().getDrawable(R.drawable.version_1));
                mImgChild.setBackground(getResources().getDrawable(R.drawable.version_select_3));
                mImgParent.setBackground(getResources().getDrawable(R.drawable.version_select_1));
                mTxtChildView.setTextColor(getResources().getColor(R.color.color_000000));
                mTxtChildDesView.setTextColor(getResources().getColor(R.color.color_000000));
                mTxtParentView.setTextColor(getResources().getColor(R.color.color_ffffff));
                mTxtParentDesView.setTextColor(getResources().getColor(R.color.color_ffffff));
                SharedPreferencesHelper.getInstance().put("currentVersionType", "0");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registration made in init.
        GlobalDataHelper.getInstance().removeAty(this);
    }
}
