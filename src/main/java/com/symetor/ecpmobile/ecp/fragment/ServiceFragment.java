/*
 * Builds the service home screen. init sets up pull-to-refresh and the two recycler lists, then
 * initData fills the screen from a location lookup, three independent GET requests and a stored
 * message count. Each request callback updates only its own section and hides it when the response
 * is empty or fails; the service and institution lists reach their adapters through refresh.
 * Pulling down reruns initData, and only the banner callbacks end the refresh indicator. Clicks on
 * five views all open the same web activity, differing only in the page key passed to
 * CommUtil.getWebParams.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.adapter.BeadhouseAdapter;
import com.symetor.ecpmobile.ecp.adapter.ServiceGridAdapter;
import com.symetor.ecpmobile.ecp.bean.InstitutionsBean;
import com.symetor.ecpmobile.ecp.bean.ServiceBannerBean;
import com.symetor.ecpmobile.ecp.bean.ServiceTypeBean;
import com.symetor.ecpmobile.ecp.utils.BDLocationUtil;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.FullyLinearLayoutManager;
import com.symetor.ecpmobile.ecp.view.ImageSlideshow;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ecp.view.refresh.RefreshScrollView;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@HFLayout(layout
        = R.layout.fragment_service)
public class ServiceFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "ServiceFragment";

    @HFFindView(Id = R.id.service_title_bar)
    RelativeLayout mRelTitleBar;
    @HFFindView(Id = R.id.service_address)
    TextView mAddress;
    @HFSetListener(Id = R.id.service_search_view)
    TextView mEdtSearch;
    @HFSetListener(Id = R.id.msg_view_pic)
    ImageView mImgMsg;
    @HFFindView(Id = R.id.msg_view_num)
    TextView mTxtMsgNum;
    @HFFindView(Id = R.id.is_gallery)
    ImageSlideshow mImagBanner;
    @HFFindView(Id = R.id.service_page_gridview)
    RecyclerView mServiceGridRecycler;
    @HFFindView(Id = R.id.rel_more_selected_institutions)
    @HFSetListener(Id = R.id.rel_more_selected_institutions)
    RelativeLayout mRelMoreInstitutions;
    @HFFindView(Id = R.id.recycler_recommend_beadhouse)
    RecyclerView mBeadhouseRecycler;

    @HFSetListener(Id = R.id.community_activities)
    View mTxtMoreActivities;

    @HFSetListener(Id = R.id.detail_community_activities)
    View mViewDetailActivities;

    @HFFindView(Id = R.id.refresh_view)
    RefreshScrollView refreshView;

    private ServiceGridAdapter serviceGridAdapter;
    private BeadhouseAdapter beadhouseAdapter;

    /**
     * Starts as an empty list shared with ServiceGridAdapter; each successful grid response
     * replaces this field with the newly parsed list before handing it to the adapter.
     */
    private List<ServiceTypeBean> serviceBeans = new ArrayList<>();
    /**
     * Given to BeadhouseAdapter at construction only; later institution responses pass their own
     * parsed list to the adapter's refresh and leave this list untouched.
     */
    private List<InstitutionsBean> selectedInstitutionsBeans = new ArrayList<>();

    @Override
    public void init() {
        super.init();
        initRefresh();
        // Alpha runs from 0 to 255, so 100 leaves the search box background about 39% opaque.
        mEdtSearch.getBackground().setAlpha(100);
        mBeadhouseRecycler.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        mBeadhouseRecycler.setItemAnimator(new DefaultItemAnimator());
        mBeadhouseRecycler.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        beadhouseAdapter = new BeadhouseAdapter(mActivity, selectedInstitutionsBeans);
        mBeadhouseRecycler.setAdapter(beadhouseAdapter);
        mBeadhouseRecycler.setHasFixedSize(true);
        // Both lists sit inside the pull-to-refresh scroll view; with nested scrolling off, the
        // outer view does the scrolling.
        mBeadhouseRecycler.setNestedScrollingEnabled(false);

        // Four columns per row, so for example 10 service types lay out as 3 rows, the last
        // holding 2.
        mServiceGridRecycler.setLayoutManager(new GridLayoutManager(mActivity, 4));//横向item为4
        mServiceGridRecycler.setItemAnimator(new DefaultItemAnimator());
        serviceGridAdapter = new ServiceGridAdapter(mActivity, serviceBeans);
        mServiceGridRecycler.setAdapter(serviceGridAdapter);
        mServiceGridRecycler.setHasFixedSize(true);
        mServiceGridRecycler.setNestedScrollingEnabled(false);
        // Runs last because the response callbacks call refresh on both adapters, which must exist
        // by then.
        initData();
    }

    private void initRefresh() {
        refreshView.setEnabled(true);
        // Lets the user keep scrolling the page while a reload is in progress.
        refreshView.setScrollingWhileRefreshingEnabled(true);
        //设置滑动刷新接口
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
               // A pull repeats the whole initData, so location, banner, grid, institutions and
               // the message badge are all reloaded.
               initData();
            }
        });
    }

    /**
     * 首页Banner接口
     * 1. /home/api/banner/queryall
     * 2. 参数：organization=1
     */
    private void getBannerView() {
        Map<String, String> params = new HashMap<>();
        // Fixed query values; fetchProperties lists the banner fields requested from the server.
        params.put("organization", "1");
        params.put("pageType", "ServicePage");
        params.put("fetchProperties", "url,tabPage,detail,title,type,contextURL");

        OkHttpHelper.getHelper().get(mActivity, "https://mhealth.service.example/home/api/banner/queryall",
                params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "Banner" + e.toString());
                        mImagBanner.setVisibility(View.GONE);
                        // Ending the refresh here too means a failed banner request still stops
                        // the pull-to-refresh spinner.
                        refreshView.onRefreshComplete();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "Banner" + response);
                        List<ServiceBannerBean> bannerBeenList = GsonUtils.genObj(response, new TypeToken<List<ServiceBannerBean>>() {
                        });
                        // A null or empty parse result hides the slideshow rather than showing an
                        // empty carousel.
                        if (bannerBeenList == null || bannerBeenList.size() == 0) {
                            mImagBanner.setVisibility(View.GONE);
                        } else {
                            mImagBanner.setVisibility(View.VISIBLE);
                            // Clears earlier items so that a refresh replaces the banners instead
                            // of appending duplicates.
                            mImagBanner.imageTitleBeanList.clear();
                            for (int i = 0; i < bannerBeenList.size(); i++) {
                                ServiceBannerBean bannerBean = bannerBeenList.get(i);
                                // Each banner gets a small JSON string with pageType and its
                                // tabPage; the click handler reads it back with
                                // getJsonParam(position).
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("pageType", "ServicePage");
                                jsonObject.put("tabPage", bannerBean.getTabPage());
                                String param = jsonObject.toString();
                                boolean isRichText = false;
                                // isRichText is true only when a type is present and its key
                                // equals "RichText"; a null type counts as false.
                                if (bannerBean.getType() != null) {
                                    isRichText = "RichText".equals(bannerBean.getType().getKey());
                                }
                                mImagBanner.addImageTitle("https://mhealth.service.example/home/app/" + bannerBean.getUrl(), bannerBean.getTitle(), bannerBean.getDetail(), param, isRichText);
                            }
                            // Installed again on every successful load; a tap opens the web
                            // activity with the "bannerContent" key and the tapped item's JSON
                            // param.
                            mImagBanner.setOnItemClickListener(new ImageSlideshow.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                                            CommUtil.getWebParams("bannerContent", mImagBanner.getJsonParam(position)));
                                }
                            });
                            // Called once after all items are added, so the slideshow is built
                            // from the complete list.
                            mImagBanner.commit();
                        }
                        // Reached on both the empty and the filled branch, so a successful banner
                        // response always ends the refresh.
                        refreshView.onRefreshComplete();
                    }
                });


    }

    /**
     * 各项服务
     * 1. /home/api/serviceclass/queryServicePrimaryClass
     */
    private void getServiceGridData() {

        OkHttpHelper.getHelper().get(mActivity, "https://mhealth.service.example/home/api/serviceclass/queryServicePrimaryClass",
                null, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "ServiceGrid" + e.toString());
                        mServiceGridRecycler.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "ServiceGrid" + response);
                        // Overwrites the field with whatever was parsed, which may be null or
                        // empty.
                        serviceBeans = GsonUtils.genObj(response, new TypeToken<List<ServiceTypeBean>>() {
                        });
                        // On a null or empty result the grid is hidden but the adapter keeps its
                        // earlier items.
                        if (serviceBeans != null && serviceBeans.size() > 0) {
                            mServiceGridRecycler.setVisibility(View.VISIBLE);
                            serviceGridAdapter.refresh(serviceBeans);
                        } else {
                            mServiceGridRecycler.setVisibility(View.GONE);
                        }
                    }
                });


    }

    /**
     * 1. /home/api/appOrganization/queryAll
     * 2. 参数 nameOrstreet: ""
     */
    private void getOrgSuggest() {

        Map<String, String> params = new HashMap<>();
        // An empty nameOrstreet is sent, so the request carries no name or street filter.
        params.put("nameOrstreet", "");

        OkHttpHelper.getHelper().get(mActivity, "https://mhealth.service.example/home/api/appOrganization/queryAll",
                params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "Orgsuggest:" + e.toString());
                        // Only the "more" row is hidden on failure; the institution list keeps its
                        // earlier contents and visibility.
                        mRelMoreInstitutions.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "Orgsuggest:" + response);
                        List<InstitutionsBean> institutionsBeenList = GsonUtils.genObj(response, new TypeToken<List<InstitutionsBean>>() {
                        });
                        // The list and its "more" row are shown or hidden together depending on
                        // whether any institutions came back.
                        if (null != institutionsBeenList && institutionsBeenList.size() > 0) {
                            beadhouseAdapter.refresh(institutionsBeenList);
                            mBeadhouseRecycler.setVisibility(View.VISIBLE);
                            mRelMoreInstitutions.setVisibility(View.VISIBLE);
                        } else {
                            mBeadhouseRecycler.setVisibility(View.GONE);
                            mRelMoreInstitutions.setVisibility(View.GONE);
                        }
                    }
                });


    }

    @Override
    public void onClick(View v) {
        // Every handled view opens the same web activity; only the page key differs, and unknown
        // ids do nothing.
        switch (v.getId()) {
            case R.id.msg_view_pic:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("msg", ""));
                break;
            case R.id.service_search_view:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceList", ""));
                break;
            case R.id.rel_more_selected_institutions:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("orgList", ""));
                break;
            case R.id.community_activities:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("activityInformation", ""));
                break;
            // Uses the same "activityInformation" key as community_activities, so both views lead
            // to the same page.
            case R.id.detail_community_activities:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("activityInformation", ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the slideshow's resources when the fragment's view is torn down.
        mImagBanner.releaseResource();
    }

    public void initData() {
//        定位
        BDLocationUtil bdLocation = new BDLocationUtil(mActivity);
        // The lookup reports back through a callback; its result is turned into a string, parsed
        // as JSON, and the "city" value is shown in the address view.
        bdLocation.getLocation(new CCBCallBack() {
            @Override
            public void callback(Object obj) {
                JSONObject jsonObj = new JSONObject(obj.toString());
                mAddress.setText(jsonObj.optString("city"));
            }
        });
        // The three requests start without waiting on each other, so their sections can update in
        // any order.
        getBannerView();
        getServiceGridData();
        getOrgSuggest();

        // The badge depends on the stored "newMsgCount": 0 hides the icon and number, 3 shows both
        // with the text "3".
        if (CommUtil.getMsgCount("newMsgCount") < 1) {
            mImgMsg.setVisibility(View.GONE);
            mTxtMsgNum.setVisibility(View.GONE);
        }else {
            mImgMsg.setVisibility(View.VISIBLE);
            mTxtMsgNum.setVisibility(View.VISIBLE);
            mTxtMsgNum.setText(""+CommUtil.getMsgCount("newMsgCount"));
        }
    }
}
