/*
 * Runs the first-launch guide. If first_in_app is already true, which ChoiceVersionActivity sets
 * on confirm, it forwards to WelcomeActivity at once; otherwise it asks for permissions and shows
 * four swipeable pages above a row of dots. A highlight dot slides over the gray dots as the pager
 * scrolls, using a dot spacing measured once after layout, and on the last page the dots give way
 * to the next button. The next button and the skip text both lead on to ChoiceVersionActivity.
 * Permission results re-trigger the check up to a retry limit, and a permission-ready message
 * initialises the application object.
 */
package com.symetor.ecpmobile.ecp.activity;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.utils.DialogUtil;
import com.symetor.ecpmobile.ecp.viewpager.DepthPageTransformer;
import com.symetor.ecpmobile.ecp.viewpager.GudieViewPagerAdatper;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.PermissionUtil;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

@HALayout(layout = R.layout.notification_template_part_time)
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    @HAFindView(Id = R.id.in_ll)
    LinearLayout mLinll;
    @HAFindView(Id = R.id.iv_light_dots)
    ImageView mImgLight;
    private ImageView mOneDot;
    private ImageView mTwoDot;
    private ImageView mThreeDot;
    private ImageView mFourDot;
    /**
     * Horizontal gap between neighbouring gray dots in pixels; it stays 0 until the first layout
     * pass measures it, so scroll events before that leave the highlight at margin 0.
     */
    private int mDistance;
    @HAFindView(Id = R.id.rel_guide)
    RelativeLayout mRelGuide;
    @HAFindView(Id = R.id.in_viewpager)
    ViewPager mGuideViewPager;
    private List<View> mViewList;
    @HASetListener(Id = R.id.bt_next)
    Button mBtnNext;
    @HASetListener(Id = R.id.guide_skip)
    TextView mTxtNext;
    /**
     * Counts every permission result callback, whatever its request code, for the retry limit in
     * onRequestPermissionsResult.
     */
    private int permissionCheckCount=0;

    @Override
    protected void init() {
        GlobalDataHelper.getInstance().addAty(this);
        // Returning users skip the guide; the activity detaches from HandlerHelper before it
        // finishes.
        if (SharedPreferencesHelper.getInstance().getBoolean("first_in_app", false)) {
            IntentHelper.startIntent2Activity(this, WelcomeActivity.class);
            HandlerHelper.getInstance().removeHandleListener(this);
            finish();
        } else {
            // Permissions are requested before the pages are built; the results come back through
            // onRequestPermissionsResult.
            PermissionUtil.checkPermission(this);
            initGuideData();
            initGuideDots();
        }
    }

    private void initGuideData() {
        mViewList = new ArrayList<View>();
        View view1 = getLayoutInflater().inflate(R.layout.we_indicator1,
                null, false);
        View view2 = getLayoutInflater().inflate(R.layout.we_indicator2,
                null, false);
        View view3 = getLayoutInflater().inflate(R.layout.we_indicator3,
                null, false);
        View view4 = getLayoutInflater().inflate(R.layout.we_indicator4,
                null, false);

        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        // The order in mViewList is the page index that the dot listeners and the last-page check
        // in onPageSelected rely on.
        mGuideViewPager.setAdapter(new GudieViewPagerAdatper(mViewList));
        mGuideViewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    /**
     * 引导界面的动态小圆点和光点
     */
    private void initGuideDots() {
        // Four gray dots share one LayoutParams with a 40 px right margin, and tapping a dot jumps
        // the pager to that dot's index, 0 to 3.
        mOneDot = new ImageView(this);
        mOneDot.setImageResource(R.drawable.gray_dot);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 40, 0);
        mLinll.addView(mOneDot, layoutParams);

        mTwoDot = new ImageView(this);
        mTwoDot.setImageResource(R.drawable.gray_dot);
        mLinll.addView(mTwoDot, layoutParams);

        mThreeDot = new ImageView(this);
        mThreeDot.setImageResource(R.drawable.gray_dot);
        mLinll.addView(mThreeDot, layoutParams);

        mFourDot = new ImageView(this);
        mFourDot.setImageResource(R.drawable.gray_dot);
        mLinll.addView(mFourDot, layoutParams);

        mOneDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideViewPager.setCurrentItem(0);
            }
        });
        mTwoDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideViewPager.setCurrentItem(1);
            }
        });
        mThreeDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideViewPager.setCurrentItem(2);
            }
        });
        mFourDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuideViewPager.setCurrentItem(3);
            }
        });
        // Dot positions are only known after layout, so the spacing is read in a one-shot global
        // layout listener that removes itself after its first call and is not recomputed on later
        // layouts.
        mImgLight.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //计算两个点的距离
                        mDistance = mLinll.getChildAt(1).getLeft()- mLinll.getChildAt(0).getLeft();
                        mImgLight.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });


        // The highlight dot's left margin is mDistance times the page position; the casts below
        // require iv_light_dots to sit in a RelativeLayout.
        mGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //计算偏移值
                float leftMargin = mDistance * position;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgLight
                        .getLayoutParams();
                params.leftMargin = (int) leftMargin;
                mImgLight.setLayoutParams(params);

                //判断是否显示指示器
                if (position == mViewList.size() - 1) {

                    // On the last page (index 3 with four pages) the next button replaces the dot
                    // row and highlight; every other page shows the dots and hides the button.
                    mBtnNext.setVisibility(View.VISIBLE);
                    mLinll.setVisibility(View.GONE);
                    mImgLight.setVisibility(View.GONE);
                } else {
                    mBtnNext.setVisibility(View.GONE);
                    mLinll.setVisibility(View.VISIBLE);
                    mImgLight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //旧Location+偏移值
                float leftMargin = mDistance * (position + positionOffset);
                // During a drag the margin follows the fractional position: with mDistance 60,
                // position 1 and offset 0.5 the margin is 60 * 1.5 = 90 px, halfway between the
                // second and third dots.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgLight
                        .getLayoutParams();
                params.leftMargin = (int) leftMargin;
                mImgLight.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back quits the whole app instead of returning to a previous screen.
        IntentHelper.ShutDownAPP();
    }

    @Override
    public void onClick(View v) {
        // The view id is not checked, so a click on either bt_next or guide_skip opens
        // ChoiceVersionActivity.
        IntentHelper.startIntent2Activity(this, ChoiceVersionActivity.class);
        HandlerHelper.getInstance().removeHandleListener(this);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The counter rises before the request code is checked.
        permissionCheckCount++;
        if(requestCode==PermissionUtil.REQUEST_CODE){
            // Each matching callback asks again until the count passes 10: counts 1 to 10
            // re-check, and count 11 shows a dialog telling the user the permissions could not be
            // obtained and must be changed in the permission settings.
            if(permissionCheckCount>10){
                DialogUtil.getInstance(this).showConfirmDialog("获取权限失败","应用正常运行权限申请失败,应用不可用,请到权限设置处修改");
            }else{
                PermissionUtil.checkPermission(this);
            }
        }
    }

    @Override
    public void handleMessage(Message msg, boolean isUIQueue) {
        switch (msg.what) {
            // When the permission-ready message arrives the application object is initialised; the
            // cast assumes getInstance returns an ECPMobileYNTAPP.
            case IConfig.H_Permission_init_OK:
                ((ECPMobileYNTAPP) ECPMobileYNTAPP.getInstance()).init();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addAty in init.
        GlobalDataHelper.getInstance().removeAty(this);
    }
}
