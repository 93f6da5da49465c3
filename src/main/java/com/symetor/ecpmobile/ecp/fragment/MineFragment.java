/*
 * Builds the account page: a header that shows the stored name or phone number or else a login
 * prompt, an avatar, a certification badge, order-status shortcuts, wallet entries and a
 * horizontal strip of relatives. Clicks on the views handled in onClick each open the same web
 * activity, with a route name and JSON parameters built by CommUtil.getWebParams. initData reloads
 * everything from CommUtil's stored values and runs on resume, whenever the fragment is shown
 * again, and on pull-to-refresh. When the user is logged in, the relatives list comes from an HTTP
 * query, and inteRelativesData rebuilds the strip from whatever list it receives.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.symetor.ecpmobile.ecp.bean.RelativesMsgBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.RoundAngleImageView;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ecp.view.refresh.RefreshScrollView;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;
import com.symetor.ecpmobilecore.views.AsyncImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@HFLayout(layout = R.layout.fragment_mine)
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Clicks on several listener-bound views, such as this cart count, the cart icon and the
     * collection and bank views, match no case in onClick, so they reach the default branch and do
     * nothing.
     */
    @HFSetListener(Id = R.id.shopping_cart_num) TextView mTxtCartNum;
    @HFFindView(Id = R.id.refresh_view) RefreshScrollView refreshView;
    // 头信息
    @HFSetListener(Id = R.id.mine_setting_view) ImageView mImgSetting;
    @HFSetListener(Id = R.id.mine_qr_code_view) ImageView mImgQRCode;
    @HFSetListener(Id = R.id.to_shopping_cart) ImageView mImgToShopping;
    @HFFindView(Id = R.id.mine_photo_pic) RoundAngleImageView mPhotoPic;
    @HFFindView(Id = R.id.mine_name_txt) TextView mTxtName;
    @HFFindView(Id = R.id.mine_authenticated_status) ImageView mAuthenticatedStatus;
    @HFSetListener(Id = R.id.mine_unlogin_txt) TextView mTxtUnLogin;
    // 订单信息
    @HFSetListener(Id = R.id.to_mine_order) View mImgToOrder;
    @HFFindView(Id = R.id.mine_order_dfk) TextView mTxtDFK;
    @HFSetListener(Id = R.id.rel_mine_dfk) RelativeLayout mRelDFK;
    @HFFindView(Id = R.id.mine_order_dfw) TextView mTxtDFW;
    @HFSetListener(Id = R.id.rel_mine_dfw) RelativeLayout mRelDFW;
    @HFFindView(Id = R.id.mine_order_dpj) TextView mTxtDPJ;
    @HFSetListener(Id = R.id.rel_mine_dpj) RelativeLayout mRelDPJ;
    @HFFindView(Id = R.id.mine_order_tksh) TextView mTxtTKSH;
    @HFSetListener(Id = R.id.rel_mine_tksh) RelativeLayout mRelTKSH;
    // 钱包
    @HFSetListener(Id = R.id.rel_mine_wallet1) RelativeLayout mRelMineWallet1;
    @HFSetListener(Id = R.id.rel_mine_wallet2) RelativeLayout mRelMineWallet2;
    // 亲友
    @HFSetListener(Id = R.id.mine_relatives_view) TextView mTxtRelatices;
    @HFSetListener(Id = R.id.to_mine_relatives) ImageView mImgToRelatives;
    @HFSetListener(Id = R.id.mine_add_relatives) Button mBtnAddRelatives;
    @HFFindView(Id = R.id.lin_mine_relatives) LinearLayout mLinRelatives;
    @HFFindView(Id = R.id.mine_relatives_scrollview) HorizontalScrollView mScrollView;
    // 预约信息
    @HFSetListener(Id = R.id.mine_appointment) View mAppointment;
    // 收藏
    @HFFindView(Id = R.id.mine_collection_view) TextView mTxtCollectionView;
    /**
     * This view id is also bound to mTxtCollectionView just above, so both fields refer to one
     * layout view; the same holds for mTxtBank and mTxtBankView, and for mTxtRelativesView and
     * mTxtRelatices.
     */
    @HFSetListener(Id = R.id.mine_collection_view) TextView mTxtCollection;
    // 主卡副卡
    @HFFindView(Id = R.id.mine_bank_view) TextView mTxtBankView;
    @HFSetListener(Id = R.id.mine_bank_view) TextView mTxtBank;
    @HFFindView(Id = R.id.mine_relatives_view) TextView mTxtRelativesView;
    @HFFindView(Id = R.id.mine_order_state_viewflipper) ViewFlipper mViewFlipper;

    private static final String TAG = "MineFragment";
    private String photoParams = "?t=" + TimeHelper.getStamp(7, new Date());
    @Override
    public void init() {
        super.init();
        initRefreshView();
        initOrderState();
    }

    private void initRefreshView() {
        refreshView.setEnabled(true);//设置是否可以下拉刷新
        refreshView.setScrollingWhileRefreshingEnabled(true);//可以在刷新时仍能滑动页面
        // Each pull re-runs initData, so every path through initData must end in
        // refreshView.onRefreshComplete(), or the spinner would stay. The logged-out branch calls
        // it at once, and the HTTP callbacks call it in both onResponse and onError.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData();
            }
        });
    }

    private void initOrderState() {
    }

    @Override
    public void onClick(View v) {
        // Every handled case opens the web activity under the same key and differs only in its
        // route and parameters. Ids without a case fall through to default and are ignored.
        switch (v.getId()){
            case R.id.mine_unlogin_txt:
                // 未登录( 去登录)
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                break;
            case R.id.mine_setting_view:
                // 点击设置
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("settings", ""));
                break;
            case R.id.mine_qr_code_view:
                // 点击二维码
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("barcode", ""));
                break;
            case R.id.mine_appointment:
                // 预约列表
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("roomAppointmentList", ""));
                break;
            case R.id.to_mine_order:
                // 订单详情
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceOrderList", ""));
                break;
            case R.id.rel_mine_dfk:
                //  订单--待付款
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceOrderList", "{\"activeIndex\":\"1\"}"));
                break;
            case R.id.rel_mine_dfw:
                // 订单--待服务
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceOrderList", "{\"activeIndex\":\"2\"}"));
                break;
            case R.id.rel_mine_dpj:
                // 订单--待评价
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceOrderList", "{\"activeIndex\":\"3\"}"));
                break;
            case R.id.rel_mine_tksh:
                //订单--退款售后
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceOrderList", "{\"activeIndex\":\"4\"}"));
                break;
            case R.id.rel_mine_wallet1:
                // 点击支付码
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("longPay", "{\"native\":\"true\"}"));
                break;
            case R.id.rel_mine_wallet2:
                // 点击优惠券
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("coupon", ""));
                break;
            case R.id.mine_add_relatives:
                // 点击亲友
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("relativeList", ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the header and relatives in step with any login, logout
        // or profile change made in the web activity this fragment launches.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切换到当前Fragment
        if (!hidden) {
            initData();
        }
    }

    public void initData() {
        // 用户名 与 实名认证状态
        if (!TextUtils.isEmpty(CommUtil.getString("name"))) {
            // 有姓名
            mTxtUnLogin.setVisibility(View.GONE);
            mTxtName.setVisibility(View.VISIBLE);
            mTxtName.setText(CommUtil.getString("name"));
            mAuthenticatedStatus.setVisibility(View.VISIBLE);
        }else if (!TextUtils.isEmpty(CommUtil.getString("mblphNo"))) {
            // 没有姓名，有手机号
            mTxtUnLogin.setVisibility(View.GONE);
            mTxtName.setVisibility(View.VISIBLE);
            mTxtName.setText(CommUtil.getString("mblphNo"));
            mAuthenticatedStatus.setVisibility(View.VISIBLE);
        } else {
            // 未登录
            mTxtName.setVisibility(View.GONE);
            mAuthenticatedStatus.setVisibility(View.GONE);
            mTxtUnLogin.setVisibility(View.VISIBLE);
        }
        // 头像 显示默认头像
        mPhotoPic.setImageResource(R.drawable.avatar_default);
        // 若已经登录 && 有pkuser ,显示登录用户头像
        if (CommUtil.getStatus("loginStatus") && !TextUtils.isEmpty(CommUtil.getString("pkUser"))) {
            String photoUrl = "https://api.example/home/api/attachment/userphoto/" + CommUtil.getString("pkUser");
            AsyncImageLoader.getInstance().loadWithView(photoUrl, mPhotoPic);
        }
        // 是否实名认证
        if (CommUtil.getStatus("certificateStatus")) {
            // 实名认证
            mAuthenticatedStatus.setBackground(mActivity.getResources().getDrawable(R.drawable.authenticated_pic));
        } else {
            // 未认证
            mAuthenticatedStatus.setBackground(mActivity.getResources().getDrawable(R.drawable.unauthenticated_pic));
        }

        // 亲友动态添加
        if (CommUtil.getStatus("loginStatus")) {
            getRelativesView();
        }else {
            inteRelativesData(null);
            refreshView.onRefreshComplete();
        }

    }

    // 查询亲友列表
    private void getRelativesView() {
        // The query asks for members with status Normal and deleteFlag UnDeleted; pkOrg is sent as
        // an empty value.
        Map<String,String> map = new HashMap<>();
        map.put("pkOrg","");
        map.put("status","Normal");
        map.put("deleteFlag","UnDeleted");
        OkHttpHelper.getHelper().get(mActivity, "https://api.example/home/api/member/querymemberbypersonal", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "Querymemberbypersonal" + e.toString());
                // A failed request hides the whole strip, including the add tile. The next
                // successful or logged-out pass makes it visible again, because inteRelativesData
                // always sets it VISIBLE.
                mScrollView.setVisibility(View.GONE);
                refreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "Querymemberbypersonal" + response);
                // The body is parsed as a JSON array of RelativesMsgBean. A null or empty result
                // still reaches inteRelativesData, which then shows only the add tile.
                List<RelativesMsgBean> beans = GsonUtils.genObj(response,new TypeToken<List<RelativesMsgBean>>(){});

                inteRelativesData(beans);
                refreshView.onRefreshComplete();
            }
        });
    }

    private void inteRelativesData(List<RelativesMsgBean> beans) {
        // Clearing the container first is what keeps repeated refreshes from stacking duplicate
        // tiles, because initData can run several times per visit.
        mLinRelatives.removeAllViews();
        mScrollView.setVisibility(View.VISIBLE);
        // Each tile is 200 px wide, or 60 px when the display is narrower than 500 px; for
        // example, a 480-px-wide display gives 60-px tiles. The height matches the parent.
        int width = 200;
        if (mActivity.getWindowManager().getDefaultDisplay().getWidth() < 500) {
            width = 60;
        }
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                View view = LinearLayout.inflate(mActivity, R.layout.view_image_title2_layout, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                ImageView image = (ImageView) view.findViewById(R.id.iv_image);
                // A pkUser of -1 skips the photo request, so that tile keeps whatever image the
                // inflated layout defines.
                if (beans.get(i).getPkUser() != -1) {
                    String photoUrl = "https://api.example/home/api/attachment/userphoto/" + beans.get(i).getPkUser();
                    AsyncImageLoader.getInstance().loadWithView(photoUrl, image);
                }

                TextView text = (TextView) view.findViewById(R.id.tv_title);
                text.setBackground(getResources().getDrawable(R.drawable.background_basic_view));
                text.setText(beans.get(i).getNickName());
                mLinRelatives.addView(view);
            }
        }
        // 添加一个加号
        View view = LinearLayout.inflate(mActivity, R.layout.view_image_title2_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.mine_tj);
        TextView text = (TextView) view.findViewById(R.id.tv_title);
        text.setText("添加");
        text.setTextColor(getResources().getColor(R.color.color_888888));

        mLinRelatives.addView(view);
        // Tapping this tile opens the barcode route, the same one as the header QR-code icon, not
        // the relativeList route used by the mine_add_relatives button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("barcode", ""));

            }
        });
    }
}
