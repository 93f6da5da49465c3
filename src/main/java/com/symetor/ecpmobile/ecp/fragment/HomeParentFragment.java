/*
 * Builds a home screen fragment with three parts: a two-page swipeable grid of shortcuts with a
 * sliding dot indicator, a set of tappable views that open web pages, and a pull-to-refresh list
 * filled from a remote query. init wires the refresh control, builds the pager, prepares the list
 * with an empty adapter while it is hidden, and then starts the first query. Every refresh reruns
 * that same query. Its callbacks toggle the no-data text, hand the result array to the list's
 * adapter and stop the refresh spinner. mDistance is shared between a layout listener that writes
 * it and the page-scroll callbacks that read it. checkIn is set from outside and read when the
 * third cell of the first grid page is tapped.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.activity.home.health.HealthActivity;
import com.symetor.ecpmobile.ecp.adapter.HomeParentGridAdapter;
import com.symetor.ecpmobile.ecp.adapter.PromotionInformationAdapter;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.FullyLinearLayoutManager;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ecp.view.refresh.RefreshScrollView;
import com.symetor.ecpmobile.ecp.viewpager.GudieViewPagerAdatper;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@HFLayout(layout = R.layout.fragment_home_parent)
public class HomeParentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fields marked HFFindView are looked up by view id. The HFSetListener ids are the ones
     * onClick below switches on.
     */
    @HFFindView(Id = R.id.basic_situation_recycler)
    RecyclerView mBasicSituationRecycler;
    @HFFindView(Id = R.id.in_viewpager)
    ViewPager mGuideViewPager;
    @HFFindView(Id = R.id.promotion_information_recycler)
    RecyclerView mPromotionInformationRecycler;
    @HFFindView(Id = R.id.no_infomation_data)
    TextView mTxtNoData;
    @HFFindView(Id = R.id.refresh_view)
    RefreshScrollView refreshView;
    private static final String TAG = "HomeParentFragment";

    @HFFindView(Id = R.id.iv_light_dots)
    ImageView mImgLight;
    @HFFindView(Id = R.id.in_ll)
    LinearLayout mLinll;
    /**
     * Pixel gap between the left edges of the two indicator dots. It stays 0 until the first
     * layout pass, so a scroll before then leaves the highlight at margin 0.
     */
    private int mDistance;
    /**
     * Gates the third cell of the first grid page. Because it defaults to false, that tap shows a
     * toast until checkIn(true) is called.
     */
    private boolean checkIn = false;
    @HFSetListener(Id = R.id.home_parent_xyjk)
    TextView mTxtXyjk;
    @HFSetListener(Id = R.id.home_parent_hdzx)
    View mTxtHdzx;
    @HFSetListener(Id = R.id.home_parent_smfw)
    TextView mTxtSmfw;
    @HFSetListener(Id = R.id.home_parent_jtbj)
    TextView mTxtJtbj;
    @HFSetListener(Id = R.id.recommend_child_1)
    TextView mTxtJrlc;
    @HFSetListener(Id = R.id.recommend_child_2)
    TextView mTxtCfyl;
    @HFSetListener(Id = R.id.recommend_child_3)
    TextView mTxtzfyl;
    @HFSetListener(Id = R.id.recommend_child_4)
    TextView mTxtYlgh;
    @HFSetListener(Id = R.id.recommend_child_5)
    TextView mTxtNjcx;
    @HFSetListener(Id = R.id.recommend_child_6)
    TextView mTxtJhzc;

    @Override
    public void init() {
        initRefresh();
        initGridData();
        // Nested scrolling is turned off so the surrounding refresh scroll view handles the
        // scrolling for this list.
        mPromotionInformationRecycler.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        mPromotionInformationRecycler.setItemAnimator(new DefaultItemAnimator());
        mPromotionInformationRecycler.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayout.VERTICAL));
        // An empty adapter is installed now because onResponse casts getAdapter() to
        // PromotionInformationAdapter and calls updateData on it. Without one, that call throws,
        // and the catch block shows the no-data text instead.
        mPromotionInformationRecycler.setAdapter(new PromotionInformationAdapter(mActivity, new JSONArray()));
        mPromotionInformationRecycler.setHasFixedSize(true);
        mPromotionInformationRecycler.setNestedScrollingEnabled(false);
        // The list stays hidden until a response carrying a data array arrives.
        mPromotionInformationRecycler.setVisibility(View.GONE);
        // The first load runs without waiting for a pull.
        queryKnwldgInfList();
    }

    private void initRefresh() {
        refreshView.setEnabled(true);
        // Pulling is allowed while a load is running. Each pull starts another query, and either
        // callback of that query ends the spinner.
        refreshView.setScrollingWhileRefreshingEnabled(true);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                queryKnwldgInfList();
            }
        });
    }

    /**
     * Both pager pages come from the same layout and are two-column grids. Page one has four cells
     * and page two has one.
     */
    private void initGridData() {
        List<View> mViewList = new ArrayList<>();
        View view1 = mActivity.getLayoutInflater().inflate(R.layout.view_home_parent_recycler, null, false);
        RecyclerView recycler1 = (RecyclerView) view1.findViewById(R.id.home_parent_gridview);
        recycler1.setLayoutManager(new GridLayoutManager(mActivity, 2));
        recycler1.setItemAnimator(new DefaultItemAnimator());
        // icon and name are paired by index. The callback's Object is cast to an int position and
        // matched against the branches below, so reordering the arrays means reordering those
        // branches.
        int[] icon = {R.drawable.mine_heath_bg, R.drawable.mine_order_bg, R.drawable.mine_beadhouse_bg, R.drawable.mine_service_bg};
        String[] name = {mActivity.getResources().getString(R.string.mine_health), mActivity.getResources().getString(R.string.mine_order),
                mActivity.getResources().getString(R.string.mine_org), mActivity.getResources().getString(R.string.mine_service)};
        recycler1.setAdapter(new HomeParentGridAdapter(mActivity, name, icon, new CCBCallBack() {
            @Override
            public void callback(Object object) {
                int position = (int) object;
                if (position == 0) {
                    // When the user is not logged in, the login web page opens with a first-login
                    // flag. Otherwise HealthActivity receives a "data" string holding JSON with
                    // the stored pkMember and pkUser.
                    if (!CommUtil.getStatus("loginStatus")) {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("transfer",
                                false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                    } else {
                        Bundle bundle = new Bundle();
                        JSONObject obj = new JSONObject();
                        obj.put("pkMember", CommUtil.getString("pkMember"));
                        obj.put("pkUser", CommUtil.getString("pkUser"));
                        bundle.putString("data", obj.toString());
                        IntentHelper.startIntent2Activity(mActivity, HealthActivity.class, bundle);
                    }
                } else if (position == 1) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("preRoomOrderList", ""));
                } else if (position == 2) {
                    // Depends on checkIn having been set through checkIn(boolean); no network
                    // check happens here.
                    if (checkIn) {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("myOrg", ""));
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_in_org), Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 3) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("myServiceList", ""));
                }
            }
        }));
        recycler1.setHasFixedSize(true);
        recycler1.setNestedScrollingEnabled(false);

        // The second page is built the same way but holds a single cell, so only position 0 is
        // handled.
        View view2 = mActivity.getLayoutInflater().inflate(R.layout.view_home_parent_recycler, null, false);
        RecyclerView recycler2 = (RecyclerView) view2.findViewById(R.id.home_parent_gridview);
        recycler2.setLayoutManager(new GridLayoutManager(mActivity, 2));
        recycler2.setItemAnimator(new DefaultItemAnimator());
        int[] icon1 = {R.drawable.mine_equipment_bg};
        String[] name1 = {mActivity.getResources().getString(R.string.mine_equipment)};
        recycler2.setAdapter(new HomeParentGridAdapter(mActivity, name1, icon1, new CCBCallBack() {
            @Override
            public void callback(Object object) {
                int position = (int) object;
                if (position == 0) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("equipment", ""));
                }
            }
        }));
        recycler2.setHasFixedSize(true);
        recycler2.setNestedScrollingEnabled(false);
        mViewList.add(view1);
        mViewList.add(view2);
        // Pages are added as view1 then view2, so page indexes 0 and 1 line up with the dot click
        // handlers below.
        GudieViewPagerAdatper mViewPagerAdatper = new GudieViewPagerAdatper(mViewList);
        mGuideViewPager.setAdapter(mViewPagerAdatper);
        // Clearing first guarantees that getChildAt(0) and getChildAt(1) in the layout listener
        // are exactly these two dots, even if this runs again.
        mLinll.removeAllViews();
        ImageView mOneDot = new ImageView(mActivity);
        mOneDot.setImageResource(R.drawable.gray_dot);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both dots share this params object and its 40 px right margin. That margin, plus the
        // first dot's width, sets mDistance.
        layoutParams.setMargins(0, 0, 40, 0);
        mLinll.addView(mOneDot, layoutParams);
        ImageView mTwoDot = new ImageView(mActivity);
        mTwoDot.setImageResource(R.drawable.gray_dot);
        mLinll.addView(mTwoDot, layoutParams);
        mOneDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mGuideViewPager.setCurrentItem(0);
            }
        });
        mTwoDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mGuideViewPager.setCurrentItem(1);
            }
        });
        // The listener is never removed, so mDistance is recomputed on every layout pass of the
        // view tree.
        mImgLight.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // distance between the two indicator dots, used to move the highlight dot
                    @Override
                    public void onGlobalLayout() {
                        // Example: if the first dot sits at left 0 and is 20 px wide, the 40 px
                        // margin puts the second dot at left 60, so mDistance becomes 60.
                        mDistance = mLinll.getChildAt(1).getLeft()
                                - mLinll.getChildAt(0).getLeft();
                    }
                });
        mGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The highlight follows the finger proportionally. With mDistance 60, page 0 at
                // offset 0.5 gives a margin of 30, and reaching page 1 gives 60.
                float len = mDistance * (position + positionOffset);
                // This cast requires mImgLight's parent to be a RelativeLayout; any other parent
                // layout throws ClassCastException here.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgLight.getLayoutParams();
                params.leftMargin = (int) len;
                mImgLight.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int component) {
                // Snaps the highlight straight to the selected page's dot, component times
                // mDistance, without interpolation.
                float len = mDistance * component;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgLight.getLayoutParams();
                params.leftMargin = (int) len;
                mImgLight.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base class; data is not reloaded on resume.
        super.onResume();
    }

    /**
     * Builds a paged request for page 1 with 3 records. msgHead names the remote service path,
     * msgEntity carries the query fields, and msgCommon is empty.
     */
    private void queryKnwldgInfList() {
        JSONObject msgEntity = new JSONObject();
        msgEntity.put("queryType", "08");
        msgEntity.put("knwldgLglpsnId", "YLY99");
        msgEntity.put("pageJump", 1);
        msgEntity.put("recInPage", 3);

        JSONObject serviceParam = new JSONObject();
        serviceParam.put("serviceName", "/occ-klm-service/knwldgSrv/queryKnwldgInfList");

        JSONObject jsonData = new JSONObject();
        jsonData.put("msgHead", serviceParam);
        jsonData.put("msgEntity", msgEntity);
        jsonData.put("msgCommon", new JSONObject());

        // Three string entries are sent. serviceParam appears both on its own and nested inside
        // jsonData as msgHead.
        Map<String, String> sendData = new HashMap<>();
        sendData.put("serviceId", "eurekaService");
        sendData.put("serviceParam", serviceParam.toString());
        sendData.put("jsonData", jsonData.toString());
        OkHttpHelper.getHelper().post(mActivity, "https://api.example/home/remote", sendData, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "remote:" + e.toString());
                mTxtNoData.setVisibility(View.VISIBLE);
                refreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "remote:success" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject msgEntity = obj.optJSONObject("msgEntity");
                    // Returning here changes no visibility, but the finally block still runs, so
                    // the spinner stops anyway.
                    if (msgEntity == null) {
                        return;
                    }
                    JSONArray data = msgEntity.optJSONArray("data");
                    // An empty array still counts as data: the list is shown and the no-data text
                    // is hidden.
                    if (data != null) {
                        mTxtNoData.setVisibility(View.GONE);
                        mPromotionInformationRecycler.setVisibility(View.VISIBLE);
                        ((PromotionInformationAdapter) mPromotionInformationRecycler.getAdapter()).updateData(data);
                    } else {
                        mTxtNoData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mTxtNoData.setVisibility(View.VISIBLE);
                } finally {
                    // Runs on every path through the success callback, including the early return
                    // above.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids handled here come from the HFSetListener fields. Any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            // When logged in, empty stored plan info opens the empty pension page. Otherwise a
            // JSON string is built by concatenating the stored idType, idNum and customerName.
            // When not logged in, the same login page as grid cell 0 opens.
            case R.id.recommend_child_4:
                if (CommUtil.getStatus("loginStatus")) {
                    if (TextUtils.isEmpty(CommUtil.getString("crm-planInfo"))) {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("pensionEmptyList", ""));
                    } else {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams(
                                "pensionList", "{\"idType\":\"" + CommUtil.getString("idType")
                                        + "\",\"idNum\":\"" + CommUtil.getString("idNum") + "\",\"customerName\":\""
                                        + CommUtil.getString("customerName") + "\"}"));
                    }
                } else {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("transfer",
                            false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                }
                break;
            case R.id.recommend_child_1:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("fundMain", ""));
                break;
            case R.id.recommend_child_2:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("saveHouse", ""));
                break;
            case R.id.recommend_child_3:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("rentHouse", ""));
                break;
            case R.id.home_parent_hdzx:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("knwldgList", ""));
                break;
            case R.id.recommend_child_5:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("corpPensionList", ""));
                break;
            case R.id.recommend_child_6:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("customerWorth", ""));
                break;
            default:
                break;
        }
    }

    /**
     * The grid is not rebuilt, so the new value only affects the next tap on the third cell of the
     * first page.
     */
    public void checkIn(boolean checkIn) {
        this.checkIn = checkIn;
    }
}
