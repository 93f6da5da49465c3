/*
 * Builds a home screen of swipeable cards for the signed-in user's relatives. For the selected
 * card it shows nursing orders and reminders, and below them a list of recommended organizations.
 * initData (on resume and when unhidden) and pull-to-refresh fetch the relatives list and the
 * organizations. The relatives reply rebuilds the card pager, which then fetches records and
 * reminders for the card at cardNum. Four have* flags are shared by the async callbacks: the
 * loading dialog closes once records and reminders are both in, and the refresh spinner stops only
 * when all four are set.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.adapter.InstitutionsAdapter;
import com.symetor.ecpmobile.ecp.adapter.MemorandumRemindAdapter;
import com.symetor.ecpmobile.ecp.adapter.NursingRecordAdapter;
import com.symetor.ecpmobile.ecp.adapter.PersionInfoCardAdapter;
import com.symetor.ecpmobile.ecp.bean.InstitutionsBean;
import com.symetor.ecpmobile.ecp.bean.PreorderBean;
import com.symetor.ecpmobile.ecp.bean.RelativesMsgBean;
import com.symetor.ecpmobile.ecp.bean.RemindBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.FullyLinearLayoutManager;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ecp.view.refresh.RefreshScrollView;
import com.symetor.ecpmobile.ecp.viewpager.ShadowTransformer;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

@HFLayout(layout = R.layout.fragment_home_children)
public class HomeChildrenFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "HomeChildrenFragment";
    @HFFindView(Id = R.id.recycler_institutions)
    RecyclerView mInstitutionsRecycler;
    @HFSetListener(Id = R.id.rel_institutions)
    RelativeLayout mRelInstitutions;
    @HFFindView(Id = R.id.memorandum_reminding_recycler)
    RecyclerView mRemindRecycler;
    @HFFindView(Id = R.id.viewPager_crads)
    ViewPager mViewPager;

    @HFFindView(Id = R.id.nursing_records_recycler)
    RecyclerView mRecordsRecycler;
    @HFFindView(Id = R.id.refresh_view)
    RefreshScrollView refreshView;

    @HFFindView(Id = R.id.rel_record_view)
    RelativeLayout mRelRecordView;
    @HFFindView(Id = R.id.rel_remind_view)
    RelativeLayout mRelRemindView;
    @HFSetListener(Id = R.id.rel_distance_view)
    RelativeLayout mRelDistanceView;
    @HFSetListener(Id = R.id.memorandum_view)
    View mEditMemorandum;
    @HFSetListener(Id = R.id.remind_more)
    TextView mMoreReminds;
    @HFSetListener(Id = R.id.nursing_record_more)
    TextView mMoreRecords;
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
    private MemorandumRemindAdapter remindAdapter;
    /**
     * Handed to NursingRecordAdapter in init; each records reply replaces this field with a newly
     * parsed list and passes that list to the adapter's refresh.
     */
    private List<PreorderBean> preorderBeans = new ArrayList<>();
    /**
     * Handed to MemorandumRemindAdapter in init; each reminders reply replaces this field with a
     * newly parsed list and passes it to refresh.
     */
    private List<RemindBean> remindBeans = new ArrayList<>();
    private PersionInfoCardAdapter mCardAdapter;
    /**
     * Card data for the pager, indexed by cardNum; replaced by each relatives reply and reset to
     * an empty list by initCardView whenever the user is logged out.
     */
    private List<RelativesMsgBean> relativesMsgBeans = new ArrayList<>();
    private ShadowTransformer mCardShadowTransformer;
    /**
     * Start of the day computed in init, in epoch milliseconds; only startDateEnd is sent to the
     * server.
     */
    private Long startDate;
    /**
     * Inclusive upper bound for the orders query, the last millisecond of the day that starts at
     * startDate.
     */
    private Long startDateEnd;
    private NursingRecordAdapter nursingRecordAdapter;
    private InstitutionsAdapter institutionsAdapter;
    private List<InstitutionsBean> selectedInstitutionsBeans = new ArrayList<>();
    /**
     * Index of the selected card, set by the pager callback and reused by setCurrentItem when the
     * pager is rebuilt; a new relatives list can be shorter, so every use checks it against the
     * list size.
     */
    private int cardNum = 0;
    /**
     * Set when the records request ends, success or error; together with haveGetRemindData it
     * closes the loading dialog.
     */
    private boolean haveGetPreorderData;
    /**
     * Set when the reminders request ends, success or error; paired with haveGetPreorderData for
     * the loading dialog.
     */
    private boolean haveGetRemindData;
    /**
     * Set when the relatives request ends; one of the four flags that must all be true before the
     * pull-to-refresh spinner stops.
     */
    private boolean haveRelativesData;
    /**
     * Set when the organizations request ends; the last of the four flags gating
     * onRefreshComplete.
     */
    private boolean haveOrgsuggestData;
    /**
     * The reminder poll started by init; cancelled in onDestroyView, and init starts it again
     * with the next view.
     */
    private Timer timer;

    @Override
    public void init() {
        super.init();
        initRefresh();
        Date date = new Date();
        try {
            // Formats the current time with TimeHelper's format 4 and parses it back with m_Date4,
            // keeping only what that pattern holds; if parsing fails, date stays the current
            // instant.
            date = TimeHelper.m_Date4.parse(TimeHelper.getDate(4, date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startDate = date.getTime();
        // 24*60*60*1000 is 86,400,000, so startDateEnd lands 86,399,999 ms after startDate; a
        // start of 0 gives an end of 86,399,999.
        startDateEnd = date.getTime() + 24 * 60 * 60 * 1000 - 1;//日期结束时间是开始时间的后一天，并且关联时减去1
        mRemindRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mRemindRecycler.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRemindRecycler.setItemAnimator(new DefaultItemAnimator());
        remindAdapter = new MemorandumRemindAdapter(mActivity, remindBeans, null);
        mRemindRecycler.setAdapter(remindAdapter);
        // With nested scrolling off, the list does not scroll on its own and the outer refresh
        // scroll view moves the whole page.
        mRemindRecycler.setNestedScrollingEnabled(false);

        // The records and organization lists use FullyLinearLayoutManager, while the reminders
        // list above uses the plain LinearLayoutManager.
        mRecordsRecycler.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        mRecordsRecycler.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRecordsRecycler.setItemAnimator(new DefaultItemAnimator());
        nursingRecordAdapter = new NursingRecordAdapter(mActivity, preorderBeans);
        mRecordsRecycler.setAdapter(nursingRecordAdapter);
        mRecordsRecycler.setHasFixedSize(true);
        mRecordsRecycler.setNestedScrollingEnabled(false);

        mInstitutionsRecycler.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        mInstitutionsRecycler.setItemAnimator(new DefaultItemAnimator());
        mInstitutionsRecycler.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        institutionsAdapter = new InstitutionsAdapter(mActivity, selectedInstitutionsBeans);
        mInstitutionsRecycler.setAdapter(institutionsAdapter);
        mInstitutionsRecycler.setHasFixedSize(true);
        mInstitutionsRecycler.setNestedScrollingEnabled(false);

        // Created with the field's current list; initCardView later refreshes it with each new
        // list and sets it on the pager again.
        mCardAdapter = new PersionInfoCardAdapter(mActivity, relativesMsgBeans);
        // The callback receives the selected page index as an Object and casts it to int. When it
        // is inside the list, it clears both per-card flags, shows the dialog and loads records
        // and reminders for that relative. Otherwise it hides the three sections; with 3
        // relatives, index 2 loads data and index 3 hides.
        mCardShadowTransformer = new ShadowTransformer(mViewPager, new CCBCallBack() {
            @Override
            public void callback(Object str) {
                cardNum = (int) str;//记录位置
                if (relativesMsgBeans != null && (relativesMsgBeans == null || cardNum <= (relativesMsgBeans.size() - 1))) {
                    haveGetPreorderData = false;
                    haveGetRemindData = false;
                    // Closed by whichever of the records or reminders callbacks finishes second.
                    LoadingDialog2.getInstance(mActivity).show();
                    getRecordData(relativesMsgBeans.get((int) str).getPkMember());
                    getRemindData(relativesMsgBeans.get((int) str).getPkMember());
                    mRelRecordView.setVisibility(View.VISIBLE);
                    mRelRemindView.setVisibility(View.VISIBLE);
                    mRelDistanceView.setVisibility(View.VISIBLE);
                } else {
                    mRelRecordView.setVisibility(View.GONE);
                    mRelRemindView.setVisibility(View.GONE);
                    mRelDistanceView.setVisibility(View.GONE);
                }

            }
        });
        // The stored value is read as minutes, and 0 turns the poll off; the login check happens
        // only here, when init runs. A value of 5 gives 5*60*1000 = 300,000 ms between runs, and
        // the delay of 0 makes the first run immediate.
        final Long period = SharedPreferencesHelper.getInstance().getLong("remind_time", 0L);
        if (period != 0 && CommUtil.getStatus("loginStatus")) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The tick runs on the timer's thread; the request and its no-network toast
                    // belong on the main thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The poll can fire while cardNum is past the end of a newer, shorter
                            // list, so it fetches only when the index is valid.
                            if (relativesMsgBeans != null && cardNum < relativesMsgBeans.size()) {
                                getRemindData(relativesMsgBeans.get(cardNum).getPkMember());
                            }
                        }
                    });
                }
            }, 0, period * 60 * 1000);
        }
    }

    /**
     * Pull-to-refresh clears all four flags. When logged in, getRelativeCards sets the card flags,
     * either itself or through initCardView. When logged out, the three card-related flags are
     * marked done at once and initCardView empties the cards. getOrgsuggestData always sets the
     * last flag, so the spinner can stop in both branches.
     */
    private void initRefresh() {
        refreshView.setEnabled(true);
        refreshView.setScrollingWhileRefreshingEnabled(true);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener< ScrollView >() {
            @Override
            public void onRefresh(PullToRefreshBase< ScrollView > refreshView) {
                haveGetPreorderData = false;
                haveGetRemindData = false;
                haveRelativesData = false;
                haveOrgsuggestData = false;
                if (CommUtil.getStatus("loginStatus")) {
                    getRelativeCards();
                } else {
                    haveGetPreorderData = true;
                    haveGetRemindData = true;
                    haveRelativesData = true;
                    initCardView();
                }
                getOrgsuggestData();//获取机构推荐数据
            }
        });
    }


    /**
     * Each return to the foreground reloads cards, per-card data and organizations through
     * initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Reloads the same way when the fragment is shown again after being hidden, as in tab
     * switching.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * initCardView first redraws from the list already held, so stale cards show until
     * getRelativeCards replies and calls initCardView again. The relatives and organization flags
     * are not reset here.
     */
    public void initData() {
        initCardView();//更新紧急联系人
        if (CommUtil.getStatus("loginStatus")) {
            getRelativeCards();
        }//判断登录状态，获取紧急联系人信息、备忘提醒和护理记录数据
        getOrgsuggestData();
    }

    /**
     * Setting the adapter again rebuilds every page, and setCurrentItem then restores the
     * previously selected card.
     */
    private void initCardView() {
        mViewPager.setVisibility(View.VISIBLE);
        if (!CommUtil.getStatus("loginStatus")) {
            // A logged-out user always sees an empty pager, whatever the last relatives reply
            // held.
            relativesMsgBeans = new ArrayList<>();
        }
        mCardAdapter.refresh(relativesMsgBeans);
        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        // Keeps up to three pages on each side of the current one alive, so neighbouring cards are
        // not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(cardNum);
        // With clipping off, the neighbouring cards can draw outside the pager's bounds and stay
        // visible beside the current one.
        mViewPager.setClipChildren(false);
        // Both per-card flags are cleared before the two requests, so the dialog and spinner wait
        // for these replies. Unlike the pager callback, no loading dialog is shown from here.
        if (relativesMsgBeans != null && cardNum < relativesMsgBeans.size() && CommUtil.getStatus("loginStatus")) {
            haveGetPreorderData = false;
            haveGetRemindData = false;
            getRecordData(relativesMsgBeans.get(cardNum).getPkMember());
            getRemindData(relativesMsgBeans.get(cardNum).getPkMember());
            mRelRecordView.setVisibility(View.VISIBLE);
            mRelRemindView.setVisibility(View.VISIBLE);
            mRelDistanceView.setVisibility(View.VISIBLE);
        } else {
            mRelRecordView.setVisibility(View.GONE);
            mRelRemindView.setVisibility(View.GONE);
            mRelDistanceView.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for the reminders of one member with empty from and to dates. The label under the list
     * depends on the count: none gives a non-clickable "no reminds", more than 3 gives a clickable
     * "more", and 1 to 3 hides it. For example, 5 reminders show "more" and 2 hide the label.
     */
    private void getRemindData(int pkmember) {
        Map< String, String > map = new HashMap<>();
        map.put("target", "" + pkmember);
        map.put("fromDate", "");
        map.put("toDate", "");
        OkHttpHelper.getHelper().get(mActivity, "https://app.example/home/api/remindsettings/query", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e,int id) {
                Log.e(TAG, "remind:" + e.toString());
                // On failure the list is cleared and the empty label is shown, so the last
                // member's reminders do not linger.
                mMoreReminds.setClickable(false);
                mMoreReminds.setVisibility(View.VISIBLE);
                mMoreReminds.setText(mActivity.getResources().getString(R.string.no_reminds));
                haveGetRemindData = true;
                // Closes the dialog only if the records request has also finished.
                if (haveGetPreorderData && haveGetRemindData) {
                    LoadingDialog2.getInstance(mActivity).dismiss();
                }
                if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                    refreshView.onRefreshComplete();
                }
                remindAdapter.refresh(new ArrayList< RemindBean >());
            }

            @Override
            public void onResponse(String response,int id) {
                Log.i(TAG, "remind:" + response);
                remindBeans = GsonUtils.genObj(response, new TypeToken< List< RemindBean > >() {
                });
                remindAdapter.refresh(remindBeans);
                // A null parse result counts as empty and shows the no-reminders label.
                if (remindBeans == null || remindBeans.size() == 0) {
                    mMoreReminds.setClickable(false);
                    mMoreReminds.setVisibility(View.VISIBLE);
                    mMoreReminds.setText(mActivity.getResources().getString(R.string.no_reminds));
                } else {
                    if (remindBeans.size() > 3) {
                        mMoreReminds.setClickable(true);
                        mMoreReminds.setVisibility(View.VISIBLE);
                        mMoreReminds.setText(mActivity.getResources().getString(R.string.more_reminds));
                    } else {
                        mMoreReminds.setVisibility(View.GONE);
                    }

                }
                haveGetRemindData = true;
                if (haveGetPreorderData && haveGetRemindData) {
                    LoadingDialog2.getInstance(mActivity).dismiss();
                }
                if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Asks for one member's orders, newest start date first. They are limited to orders starting
     * no later than startDateEnd, and only the listed properties are fetched. The label under the
     * list follows the same rule as reminders: empty shows "no records", more than 3 shows a
     * clickable "more", otherwise it is hidden.
     */
    private void getRecordData(int pkmember) {
        HashMap< String, String > map = new HashMap<>();
        map.put("orderString", "startDate:DESC");
        map.put("member.pkMember", String.valueOf(pkmember));
        map.put("startDateEnd", String.valueOf(startDateEnd));
        map.put("fetchProperties", "serviceType.name,serviceType.summary,orderStatus,startDate,endDate,startTime,finishTime");
        OkHttpHelper.getHelper().get(mActivity, "https://app.example/home/api/order/querybyappmember", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e,int id) {
                Log.e(TAG, "PreOrder:" + e.toString());
                // On error the records list is emptied and the label shows no records, so the last
                // member's orders do not linger.
                mMoreRecords.setClickable(false);
                mMoreRecords.setVisibility(View.VISIBLE);
                mMoreRecords.setText(mActivity.getResources().getString(R.string.no_records));
                haveGetPreorderData = true;
                if (haveGetPreorderData && haveGetRemindData) {
                    LoadingDialog2.getInstance(mActivity).dismiss();
                }
                if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                    refreshView.onRefreshComplete();
                }
                nursingRecordAdapter.refresh(new ArrayList< PreorderBean >());
            }

            @Override
            public void onResponse(String response,int id) {
                Log.i(TAG, "PreOrder:" + response);
                preorderBeans = GsonUtils.genObj(response, new TypeToken< List< PreorderBean > >() {
                });
                nursingRecordAdapter.refresh(preorderBeans);
                // A null parse result counts as empty and shows the no-records label.
                if (preorderBeans == null || preorderBeans.size() == 0) {
                    mMoreRecords.setClickable(false);
                    mMoreRecords.setVisibility(View.VISIBLE);
                    mMoreRecords.setText(mActivity.getResources().getString(R.string.no_records));
                } else {
                    if (preorderBeans.size() > 3) {
                        mMoreRecords.setClickable(true);
                        mMoreRecords.setVisibility(View.VISIBLE);
                        mMoreRecords.setText(mActivity.getResources().getString(R.string.more_records));
                    } else {
                        mMoreRecords.setVisibility(View.GONE);
                    }

                }
                haveGetPreorderData = true;
                if (haveGetPreorderData && haveGetRemindData) {
                    LoadingDialog2.getInstance(mActivity).dismiss();
                }
                if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Required by CompoundButton.OnCheckedChangeListener; it has no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }


    /**
     * Fetches the user's relatives whose status is Normal and that are not deleted, with an empty
     * pkOrg. The reply drives the card pager and, through initCardView, the per-card requests.
     */
    public void getRelativeCards() {
        Map< String, String > map = new HashMap<>();
        map.put("pkOrg", "");
        map.put("status", "Normal");
        map.put("deleteFlag", "UnDeleted");
        OkHttpHelper.getHelper().get(mActivity, "https://app.example/home/api/member/querymemberbypersonal", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e,int id) {
                Log.e(TAG, "CardMsg:" + e.toString());
                // On error the cards are not rebuilt and no per-card request will follow. The
                // relatives, reminders and records flags are therefore all set here, leaving only
                // the organizations flag for the spinner.
                haveRelativesData = true;
                haveGetRemindData = true;
                haveGetPreorderData = true;
                if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onResponse(String response,int id) {
                Log.i(TAG, "CardMsg:" + response);
                relativesMsgBeans = GsonUtils.genObj(response, new TypeToken< List< RelativesMsgBean > >() {
                });
                haveRelativesData = true;
                // When the list is null or cardNum equals its size, initCardView will not start
                // per-card requests, so those flags are set here to let the spinner stop. For
                // example, an empty list with cardNum 0 takes this branch.
                if (relativesMsgBeans == null || cardNum == (relativesMsgBeans.size())) {
                    haveGetRemindData = true;
                    haveGetPreorderData = true;
                    if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                        refreshView.onRefreshComplete();
                    }
                }
                // Rebuilds the pager from the new list and, if cardNum is inside it, starts the
                // records and reminders requests.
                initCardView();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each case opens the same web activity, with a page key and a JSON parameter string built
        // by concatenation in CommUtil.getWebParams.
        switch (v.getId()) {
            case R.id.memorandum_view:
            case R.id.remind_more:
                // Both the memorandum view and the "more reminders" link open the reminders page
                // for the selected relative, passing its pkMember, name and nickname. Without a
                // valid selected card they show a data error toast instead.
                if (relativesMsgBeans != null && relativesMsgBeans.size() != 0 && relativesMsgBeans.size() > cardNum) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("remindMsg", "{\"pkMember\":\"" + relativesMsgBeans.get(cardNum).getPkMember() + "\",\"name\":\"" + relativesMsgBeans.get(cardNum).getName() + "\",\"nickname\":\"" + relativesMsgBeans.get(cardNum).getNickName() + "\"}"));
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_distance_view:
                // Opens the location page for the selected relative, or shows a data error toast
                // if no valid card is selected.
                if (relativesMsgBeans != null && relativesMsgBeans.size() != 0 && relativesMsgBeans.size() > cardNum) {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("location", "{\"pkMember\":\"" + relativesMsgBeans.get(cardNum).getPkMember() + "\"}"));
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nursing_record_more:
                // The records page is opened without a member parameter, unlike the reminders and
                // location pages.
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceNurseRecord", ""));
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
            case R.id.recommend_child_4:
                // Logged-in users go to pensionEmptyList when the stored "crm-planInfo" string is
                // empty. Otherwise they go to pensionList with the stored idType, idNum and
                // customerName. Logged-out users are sent through the five-argument getWebParams
                // to the login page with firstLoginFlag "1".
                if (CommUtil.getStatus("loginStatus")) {
                    if (TextUtils.isEmpty(CommUtil.getString("crm-planInfo"))) {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("pensionEmptyList", ""));
                    } else {
                        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("pensionList", "{\"idType\":\"" + CommUtil.getString("idType") + "\",\"idNum\":\"" + CommUtil.getString("idNum") + "\",\"customerName\":\"" + CommUtil.getString("customerName") + "\"}"));
                    }
                } else {
                    IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                }
                break;
            case R.id.recommend_child_5:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("corpPensionList", ""));
                break;
            case R.id.recommend_child_6:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("customerWorth", ""));
                break;
            case R.id.rel_institutions:
                IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web", CommUtil.getWebParams("orgList", ""));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches all organizations with an empty nameOrstreet filter. Both outcomes set
     * haveOrgsuggestData, so this request never holds the spinner on its own.
     */
    private void getOrgsuggestData() {

        Map< String, String > map = new HashMap<>();
        map.put("nameOrstreet", "");
        OkHttpHelper.getHelper().get(mActivity, "https://app.example/home/api/appOrganization/queryAll", map,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "Orgsuggest:" + e.toString());
                        haveOrgsuggestData = true;
                        if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                            refreshView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "Orgsuggest:" + response);
                        selectedInstitutionsBeans = GsonUtils.genObj(response, new TypeToken< List< InstitutionsBean > >() {
                        });
                        // A null or empty reply leaves the adapter as it was, so the previously
                        // shown organizations remain.
                        if (selectedInstitutionsBeans != null && selectedInstitutionsBeans.size() > 0) {
                            institutionsAdapter.refresh(selectedInstitutionsBeans);
                        }
                        haveOrgsuggestData = true;
                        if (haveGetRemindData && haveGetPreorderData && haveOrgsuggestData && haveRelativesData) {
                            refreshView.onRefreshComplete();
                        }
                    }
                });
    }
}
