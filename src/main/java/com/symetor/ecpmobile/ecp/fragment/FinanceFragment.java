/*
 * Drives a pension-finance screen with an asset card, a recommended-product list and a two-column
 * services grid. Every data refresh goes through initData, which runs on resume, when the fragment
 * is shown again after being hidden, and on pull-to-refresh. initData decides which card to show
 * from the stored login and certification flags, then sends one or two form POSTs to the same
 * remote endpoint. The holdings reply fills the asset card and the product reply fills the
 * recommend adapter. The "finance_ciphertext" preference is shared between the reply handler and
 * the eye-icon click and decides whether amounts show as numbers or as the mask string.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.adapter.FinanceRecommendAdapter;
import com.symetor.ecpmobile.ecp.adapter.OtherServiceAdapter;
import com.symetor.ecpmobile.ecp.bean.FinanceHoldBean;
import com.symetor.ecpmobile.ecp.bean.FinanceProductBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.FullyLinearLayoutManager;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ecp.view.refresh.RefreshScrollView;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@HFLayout(layout = R.layout.fragment_finance)
public class FinanceFragment extends BaseFragment implements View.OnClickListener {

    @HFFindView(Id = R.id.rel_action_bar)
    RelativeLayout mRelActionBar;
    @HFFindView(Id = R.id.scroll_view)
    RefreshScrollView refreshView;
    @HFSetListener(Id = R.id.msg_view_pic)
    ImageView mImgMsg;
    @HFFindView(Id = R.id.msg_view_num)
    TextView mTxtMsgNum;
    @HFSetListener(Id = R.id.finance_card_value)
    TextView mTxtAssetsValue;
    @HFSetListener(Id = R.id.finance_card_describe_pic)
    ImageView mImgDesPic;
    @HFFindView(Id = R.id.yesterday_earnings_view)
    TextView mTxtYesterdayEarnings;
    @HFFindView(Id = R.id.position_gain_loss_view)
    TextView mTxtGainLoss;
    @HFSetListener(Id = R.id.finance_card_details)
    TextView mTxtCardDetails;
    @HFFindView(Id = R.id.finance_card_view)
    LinearLayout mLinFinanceCard;
    @HFFindView(Id = R.id.view_title)
    TextView mTxtTitle;
    @HFSetListener(Id = R.id.rel_message_view)
    RelativeLayout mRelMessageView;
    @HFFindView(Id = R.id.finance_card_unlogin)
    RelativeLayout mRelUnloginCard;
    @HFSetListener(Id = R.id.login_or_auth)
    TextView mTxtLoginOrAuth;
    @HFFindView(Id = R.id.login_or_auth_des)
    TextView mTxtLoginOrAuthDes;
    @HFFindView(Id = R.id.finance_card_logined)
    RelativeLayout mRelLoginCard;
    @HFSetListener(Id = R.id.view_left_picture)
    ImageView mImgLeftPic;
    /**
     * Carries both annotations, so it is bound as a field and also routes its clicks to onClick
     * under the finance_recommend case.
     */
    @HFSetListener(Id = R.id.finance_recommend)
    @HFFindView(Id = R.id.finance_recommend)
    RelativeLayout mRelRecommends;
    @HFFindView(Id = R.id.recycler_finance_recommend)
    RecyclerView mFinanceRecommendRecycler;
    @HFFindView(Id = R.id.recycler_other_service)
    RecyclerView mOtherServiceRecycler;
    @HFSetListener(Id = R.id.finance_card_ciphertext_pic)
    ImageView mImgCiphertextPic;

    @HFSetListener(Id = R.id.recommend_child_2)
    TextView mTxtRecommendChild2;

    @HFSetListener(Id = R.id.recommend_child_3)
    TextView mTxtRecommendChild3;

    @HFSetListener(Id = R.id.recommend_child_4)
    TextView mTxtRecommendChild4;

    @HFSetListener(Id = R.id.recommend_child_7)
    TextView mTxtRecommendChild7;

    /**
     * Mask shown in place of every amount while the "finance_ciphertext" preference is true, both
     * in the holdings reply and after the eye icon is toggled.
     */
    private static final String CIPHERTEXT = "******";
    /**
     * Starts as an empty bean so the click handler has an object before any reply. The holdings
     * reply then replaces it with whatever GsonUtils parses, which the null checks in onClick and
     * onResponse allow to be null.
     */
    private FinanceHoldBean financeHoldBean = new FinanceHoldBean();
    private FinanceRecommendAdapter financeRecommendAdapter;
    /**
     * The same list instance is handed to FinanceRecommendAdapter in init. Later product data
     * reaches the adapter through its refresh method rather than through this field.
     */
    private List<FinanceProductBean.MsgEntityBean.LIST1Bean> list1Beans = new ArrayList<>();
    private static final String TAG = "FinanceFragment";
    @Override
    public void init() {
        super.init();
        mRelActionBar.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
        initRefresh();
        mTxtTitle.setText("养老金融");
        mTxtTitle.setTextColor(getResources().getColor(R.color.color_ffffff));
        mImgLeftPic.setVisibility(View.GONE);
        mImgLeftPic.setBackground(getResources().getDrawable(R.drawable.scan_white_pic));
        mRelMessageView.setVisibility(View.VISIBLE);
        // Alpha 100 out of 255 makes the details button background partly see-through; the
        // drawable is changed in place, not replaced.
        mTxtCardDetails.getBackground().setAlpha(100);
        mFinanceRecommendRecycler.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        mFinanceRecommendRecycler.setItemAnimator(new DefaultItemAnimator());
        financeRecommendAdapter = new FinanceRecommendAdapter(mActivity,list1Beans);
        mFinanceRecommendRecycler.setAdapter(financeRecommendAdapter);
        mFinanceRecommendRecycler.setHasFixedSize(true);
        // Both lists sit inside the refresh ScrollView, so their own nested scrolling is turned
        // off and the outer view does all the scrolling.
        mFinanceRecommendRecycler.setNestedScrollingEnabled(false);
        // Two-column grid for the other-services list, with a horizontal divider decoration
        // between items.
        mOtherServiceRecycler.setLayoutManager(new GridLayoutManager(mActivity, 2));
        mOtherServiceRecycler.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.HORIZONTAL));
        mOtherServiceRecycler.setItemAnimator(new DefaultItemAnimator());
        mOtherServiceRecycler.setAdapter(new OtherServiceAdapter(mActivity));
        mOtherServiceRecycler.setHasFixedSize(true);
        mOtherServiceRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Sets up pull-to-refresh on the outer scroll view so that a pull reruns the same load path as
     * onResume.
     */
    private void initRefresh() {
        refreshView.setEnabled(true);

        /**
         *设置为true，刷新时仍可滚动
         */
        refreshView.setScrollingWhileRefreshingEnabled(true);

        /**
         *设置回调监听器
         */
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The spinner is stopped only inside qryProdList's callbacks, so each pull ends
                // when the product request finishes.
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_message_view:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("msg",""));
                break;
            case R.id.finance_card_details:
                IntentHelper.startIntent2Activity(mActivity,"appccbecpmobileocc_web",
                        CommUtil.getWebParams("asset",""));
                break;
            case R.id.finance_card_ciphertext_pic:
                // 在明文与密文显示之间切换
                if(SharedPreferencesHelper.getInstance().getBoolean("finance_ciphertext",false)){
                    if (financeHoldBean != null && financeHoldBean.getMsgEntity() != null) {
                        // BigDecimal.toPlainString avoids exponent form. A double of 1.0E7 gives
                        // "10000000" here where toString would give "1.0E+7", and the result then
                        // goes through CommUtil.decimalPoint2.
                        mTxtAssetsValue.setText(CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().
                                getAcm_Fnd_Tot_Ast()).toPlainString()));
                        mTxtYesterdayEarnings.setText("昨日收益 " + CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().
                                getTotal_Yes_Income()).toPlainString()));
                        mTxtGainLoss.setText("持仓盈亏 " + CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().
                                getTotal_Pos_PftLoss()).toPlainString()));
                    }else{
                        // With no holdings loaded, or after a reply that parsed to null or lacked
                        // msgEntity, the revealed card shows zeros instead of failing.
                        mTxtAssetsValue.setText("0.00");
                        mTxtYesterdayEarnings.setText("昨日收益 0.00");
                        mTxtGainLoss.setText("持仓盈亏 0.00");
                    }
                    // The icon is set together with the preference so that both always change at
                    // once; the holdings reply reads the same flag to pick the same icon.
                    mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_pic);
                    SharedPreferencesHelper.getInstance().put("finance_ciphertext",false);
                }else{
                    mTxtAssetsValue.setText(CIPHERTEXT);
                    mTxtYesterdayEarnings.setText("昨日收益 "+CIPHERTEXT);
                    mTxtGainLoss.setText("持仓盈亏 "+CIPHERTEXT);
                    mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_2);
                    SharedPreferencesHelper.getInstance().put("finance_ciphertext",true);
                }
                break;
            case R.id.login_or_auth:
                // Login is checked first and returns early, so a user who is neither logged in nor
                // certified is sent to login before real-name certification.
                if(!CommUtil.getStatus("loginStatus")){
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                            CommUtil.getWebParams("transfer",false,"login","{\"firstLoginFlag\":\"1\"}",
                                    1));
                    return;
                }
                // Reached only when logged in; if certification is already done too, the click
                // does nothing.
                if(!CommUtil.getStatus("certificateStatus")){
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                            CommUtil.getWebParams("realNameAuth", ""));
                }
                break;
            case R.id.recommend_child_7:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("pensionPlanAdv", ""));
                break;
            case R.id.recommend_child_3:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("rentHouse", ""));
                break;
            case R.id.recommend_child_2:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("saveHouse", ""));
                break;
            case R.id.recommend_child_4:
                if (!CommUtil.getStatus("loginStatus")) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                            CommUtil.getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}",
                                    1));
                    return;
                }
                // After login, an empty "crm-planInfo" value opens the empty-list page. Otherwise
                // the stored idType, idNum and customerName are joined into a JSON string by plain
                // concatenation with no escaping.
                if(TextUtils.isEmpty(CommUtil.getString("crm-planInfo"))){
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                            CommUtil.getWebParams("pensionEmptyList", ""));
                    return;
                }
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("pensionList", "{\"idType\":\""+ CommUtil.getString("idType")
                                +"\",\"idNum\":\"" + CommUtil.getString("idNum")+
                                "\",\"customerName\":\""+CommUtil.getString("customerName")+"\"}"));
                break;
            // Whole recommend header opens the fund main page, apart from the individual
            // recommend_child views handled above.
            case R.id.finance_recommend:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("fundMain", ""));

                break;
        }
    }
    /**
     * 根据登录及认证状态刷新卡片，并查询持仓与产品信息
     */
    public void initData(){
        // Resets to the logged-in card first. The two checks below can then switch to the prompt
        // card, and the message icon and count stay hidden on every pass.
        mImgMsg.setVisibility(View.GONE);
        mTxtMsgNum.setVisibility(View.GONE);
        mRelUnloginCard.setVisibility(View.GONE);
        mRelLoginCard.setVisibility(View.VISIBLE);

        // Checked before login on purpose. When both flags are false, the login block below
        // overwrites this text, so a user with neither sees the login prompt.
        if(!CommUtil.getStatus("certificateStatus")){
            mTxtLoginOrAuth.setText(mActivity.getResources().getString(R.string.finance_auth));
            mTxtLoginOrAuthDes.setText(mActivity.getResources().getString(R.string.finance_auth_des));
            mRelUnloginCard.setVisibility(View.VISIBLE);
            mRelLoginCard.setVisibility(View.GONE);
        }
        if(!CommUtil.getStatus("loginStatus")){
            mTxtLoginOrAuth.setText(mActivity.getResources().getString(R.string.finance_login));
            mTxtLoginOrAuthDes.setText(mActivity.getResources().getString(R.string.finance_login_des));
            mRelUnloginCard.setVisibility(View.VISIBLE);
            mRelLoginCard.setVisibility(View.GONE);
        }
        // Holdings are asked for only when logged in, so a logged-out user keeps whatever the card
        // last showed.
        if(CommUtil.getStatus("loginStatus")){
            qryHoldList();
        }
        // Products load on every pass whatever the login state, and this request alone ends the
        // pull-to-refresh spinner.
        qryProdList();
    }


    private void qryHoldList() {
        // Identifies the investor by the stored "cstNm" and "crdtNo" values together with type
        // code "0", and asks for page 1 with up to 5 records.
        JSONObject msgEntity = new JSONObject();
        msgEntity.put("Scr_Ivsr_FullNm", CommUtil.getString("cstNm"));
        msgEntity.put("Scr_Ivsr_Crdt_TpCd", "0");
        msgEntity.put("Scr_Ivsr_Crdt_No", CommUtil.getString("crdtNo"));
        msgEntity.put("pageJump", 1);
        msgEntity.put("recInPage", 5);
        // The ctrl object sets async and maskAll to true inside msgEntity.
        JSONObject ctrlObject = new JSONObject();
        ctrlObject.put("async",true);
        ctrlObject.put("maskAll",true);
        msgEntity.put("ctrl", ctrlObject);
        JSONObject serviceParam = new JSONObject();
        serviceParam.put("serviceName", "/ofsp-query-service/query/qryHoldList");
        // The envelope nests the service name under msgHead, the query under msgEntity, and an
        // empty msgCommon.
        JSONObject jsonData = new JSONObject();
        jsonData.put("msgHead", serviceParam);
        jsonData.put("msgEntity", msgEntity);
        jsonData.put("msgCommon", new JSONObject());


        // The form posts the service name twice, once by itself under serviceParam and once inside
        // jsonData, next to the fixed serviceId.
        HashMap<String, String> map = new HashMap<>();
        map.put("serviceId", "eurekaService");
        map.put("serviceParam", serviceParam.toString());
        map.put("jsonData", jsonData.toString());
        // The form carries the customer's name and ID number, so only the service is logged.
        Log.i(TAG,"map:"+serviceParam.toString());
        OkHttpHelper.getHelper()
                .post(mActivity, "https://mobile.service.example/home/remote", map
                        , new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed holdings request only logs; the card keeps its earlier
                                // values and the spinner is left to qryProdList.
                                Log.e(TAG, "qryHoldList:" + e.toString());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // The reply holds the customer's balances; it is not logged.
                                Log.i(TAG, "qryHoldList: reply");
                                // Overwrites the shared field, so a later eye-icon click reveals
                                // the amounts from this reply.
                                financeHoldBean = GsonUtils.genObj(response, FinanceHoldBean.class);
                                if(financeHoldBean!=null&&financeHoldBean.getMsgEntity()!=null) {
                                    // The mask preference wins over the data. A masked card stays
                                    // masked after a refresh until the user taps the eye icon, and
                                    // the icon is set again to match.
                                    if(SharedPreferencesHelper.getInstance().getBoolean("finance_ciphertext",false)){
                                        mTxtAssetsValue.setText(CIPHERTEXT);
                                        mTxtYesterdayEarnings.setText("昨日收益 "+CIPHERTEXT);
                                        mTxtGainLoss.setText("持仓盈亏 "+CIPHERTEXT);
                                        mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_2);
                                    }else{
                                        mTxtAssetsValue.setText(CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().getAcm_Fnd_Tot_Ast()).toPlainString()));
                                        mTxtYesterdayEarnings.setText("昨日收益 " + CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().getTotal_Yes_Income()).toPlainString()));
                                        mTxtGainLoss.setText("持仓盈亏 " + CommUtil.decimalPoint2(BigDecimal.valueOf(financeHoldBean.getMsgEntity().getTotal_Pos_PftLoss()).toPlainString()));
                                        mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_pic);
                                    }
                                } else {
                                    // Missing or unparseable data still follows the mask
                                    // preference, but reveals as 0.00 instead of leaving the last
                                    // amounts on screen.
                                    if(SharedPreferencesHelper.getInstance().getBoolean("finance_ciphertext",false)){
                                        mTxtAssetsValue.setText(CIPHERTEXT);
                                        mTxtYesterdayEarnings.setText("昨日收益 "+CIPHERTEXT);
                                        mTxtGainLoss.setText("持仓盈亏 "+CIPHERTEXT);
                                        mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_2);
                                    }else{
                                        mTxtAssetsValue.setText("0.00");
                                        mTxtYesterdayEarnings.setText("昨日收益 0.00");
                                        mTxtGainLoss.setText("持仓盈亏 0.00");
                                        mImgCiphertextPic.setImageResource(R.drawable.ciphertext_white_pic);
                                    }
                                }
                            }
                        });
    }

    private void qryProdList() {
        // Empty product code and fund name with fixed filter codes, asking for page 1 with up to
        // 20 records; the envelope and form match qryHoldList's.
        JSONObject msgEntity = new JSONObject();
        msgEntity.put("Scr_PD_ECD", "");
        msgEntity.put("Fnd_Nm", "");
        msgEntity.put("StrUsInd_1", "11");
        msgEntity.put("PyMd_Cd", "B");
        msgEntity.put("pageJump", 1);
        msgEntity.put("recInPage", 20);
        JSONObject ctrlObject = new JSONObject();
        ctrlObject.put("async",true);
        ctrlObject.put("maskAll",true);
        msgEntity.put("ctrl", ctrlObject);
        JSONObject serviceParam = new JSONObject();
        serviceParam.put("serviceName", "/ofsp-query-service/query/qryProdList");
        JSONObject jsonData = new JSONObject();
        jsonData.put("msgHead", serviceParam);
        jsonData.put("msgEntity", msgEntity);
        jsonData.put("msgCommon", new JSONObject());
        Map<String, String> map = new HashMap<>();
        map.put("serviceId", "eurekaService");
        map.put("serviceParam", serviceParam.toString());
        map.put("jsonData", jsonData.toString());
        // Same endpoint and form keys as the holdings request; only serviceName and msgEntity
        // differ.
        OkHttpHelper.getHelper()
                .post(mActivity, "https://mobile.service.example/home/remote", map
                        , new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e(TAG, "qryProdList:" + e.toString());
                                // Ends the spinner on failure too, so a failed pull does not stay
                                // stuck in the refreshing state.
                                refreshView.onRefreshComplete();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.i(TAG, "qryProdList:" + response);
                                FinanceProductBean financeProductBeans = GsonUtils.genObj(response, FinanceProductBean.class);
                                // Each level of the reply is checked for null, and only a present
                                // LIST1 updates the adapter, so an empty or broken reply leaves
                                // the list as it was.
                                if(financeProductBeans!=null&&financeProductBeans.getMsgEntity()!=null&&financeProductBeans.getMsgEntity().getLIST1()!=null){
                                    financeRecommendAdapter.refresh(financeProductBeans.getMsgEntity().getLIST1());
                                }
                                // Called whether or not the list changed, so every finished
                                // product request releases the pull-to-refresh state.
                                refreshView.onRefreshComplete();
                            }
                        });
    }

}
