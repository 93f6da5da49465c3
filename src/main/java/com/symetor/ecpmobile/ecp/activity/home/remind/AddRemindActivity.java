/*
 * Screen for creating a personal reminder: the user picks a matter and a repetition from popups,
 * types a name and remark, and picks a date and time from a picker. Tapping the right-hand title
 * text checks the fields in order, posts them to the server, and at once also writes a local
 * calendar event and records it through `EventReminderUtils`. `showPopWindow` builds one of three
 * popups depending on `popwindowStyle`, which callers set first. The choice of the last repetition
 * entry reopens the popup in style 3 for a custom value. The window is dimmed while a popup is
 * open and restored when it is dismissed.
 */
package com.symetor.ecpmobile.ecp.activity.home.remind;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.bigkoo.pickerview.TimePickerView;
import com.symetor.ecpmobile.ecp.bean.BasicBean;
import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ecp.utils.EventReminderUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.utils.StatusBarUtil;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.CCBPopupWindow;
import com.symetor.ecpmobilecore.BaseFragmentActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新增提醒
 */
@HALayout(layout = R.layout.select_dialog_multichoice_material)
public class AddRemindActivity extends BaseFragmentActivity implements View.OnClickListener {

    @HASetListener(Id = R.id.view_back)
    TextView mViewBack;

    @HASetListener(Id = R.id.view_right_txt)
    TextView mAddRemind;

    @HAFindView(Id = R.id.view_title)
    TextView mViewTitle;

    @HAFindView(Id = R.id.lin_memo_remind_activity)
    LinearLayout mLinMemoActivity;

    /**
     * Both the clickable field that opens the matter popup and the holder of the chosen matter
     * text, which is later validated and sent.
     */
    @HASetListener(Id = R.id.to_memo_remind_matter)
    TextView mToMatter;

    @HAFindView(Id = R.id.memo_remind_name)
    EditText mEdtName;

    @HASetListener(Id = R.id.to_memo_remind_repitition)
    TextView mToRepitition;

    @HASetListener(Id = R.id.to_memo_remind_time)
    TextView mToTime;

    @HAFindView(Id = R.id.memo_remind_remark)
    EditText mEdtRemark;

    /**
     * Only used to decide whether add or edit labels are shown; empty means add.
     */
    @HABundle(name = "data")
    private String data = "";

    /**
     * Sent to the server as `target`.
     */
    @HABundle(name = "pkMember", type = BundleType.INT)
    private int pkMember;

    /**
     * Window attributes reused to dim and restore the window around popups.
     */
    private WindowManager.LayoutParams params;
    /**
     * Four matter entries and two repetition entries, filled in `onCreate`; popup callbacks index
     * into these lists by position.
     */
    private List<BasicBean> matterData = new ArrayList<>();
    private List<BasicBean> repititionData = new ArrayList<>();

    private static final String TAG = "AddRemindActivity";
    private PopupWindow popWindow;
    /**
     * Repetition value passed to `addCalendarEvent`; it comes from a list title or from the first
     * half of a style-3 reply, and stays null until a choice is made.
     */
    private String repititionValue;
    /**
     * Epoch milliseconds of the picked time, sent as `remindTime`.
     */
    private long toTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When `getSystemMode` is non-zero, the root layout is pushed down by the status-bar
        // height and the bar is set to white with light-mode icons for that mode.
        if (StatusBarUtil.getSystemMode(this) != 0) {
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mLinMemoActivity.getLayoutParams();
            mParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            mLinMemoActivity.setLayoutParams(mParams);
            CommHelper.setWindowStatusBarColor(this, getResources().getColor(R.color.color_ffffff));
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.getSystemMode(this));
        }

        if (TextUtils.isEmpty(data)) {
            mAddRemind.setText(getResources().getString(R.string.add));
            mViewTitle.setText(getResources().getString(R.string.add_remind));
        } else {
            mAddRemind.setText(getResources().getString(R.string.edit));
            mViewTitle.setText(getResources().getString(R.string.edit_remind));
        }

        mViewBack.setVisibility(View.VISIBLE);
        mAddRemind.setVisibility(View.VISIBLE);
        mAddRemind.setTextColor(getResources().getColor(R.color.color_FCA609));


        params = getWindow().getAttributes();
        String[] matters = getResources().getStringArray(R.array.memo_remind_matter);
        // Reads indexes 0 to 3, so the `memo_remind_matter` array must hold at least four items.
        matterData.add(new BasicBean(R.drawable.remind_picture1, matters[0]));
        matterData.add(new BasicBean(R.drawable.remind_picture2, matters[1]));
        matterData.add(new BasicBean(R.drawable.remind_picture3, matters[2]));
        matterData.add(new BasicBean(R.drawable.remind_picture4, matters[3]));

        String[] repititions = getResources().getStringArray(R.array.memo_remind_repitition);
        // With two entries, index 1 is the last one, and choosing it opens the custom popup
        // instead of setting a value.
        repititionData.add(new BasicBean(0, repititions[0]));
        repititionData.add(new BasicBean(0, repititions[1]));
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_memo_remind_matter:
                // `showPopWindow` reads `popwindowStyle` to pick the list, so it must be set
                // before the call.
                popwindowStyle = 1;
                showPopWindow();
                break;

            case R.id.to_memo_remind_repitition:
                popwindowStyle = 2;
                showPopWindow();
                break;

            case R.id.to_memo_remind_time: {

                CommHelper.hideKeyBord(this, mEdtRemark);

                //时间选择器
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The shown text uses a pattern with seconds even though the picker hides
                        // the seconds column; `toTime` keeps the exact millisecond value
                        // separately.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateStr = sdf.format(date);

                        toTime = date.getTime();
                        mToTime.setText(dateStr);

                    }
                })
                        //年月日时分秒 的显示与否，不设置则默认全部显示
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setContentSize(15)
                        .isCyclic(true)
                        .isCenterLabel(true)
                        .build();
                // The picker opens at the current time.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();

                break;
            }

            case R.id.view_right_txt: {
                //新增个人备忘录：添加日历
                Map<String, String> params = new HashMap<>();
                params.put("target", pkMember + "");

                // Checks run in the order matter, name, repetition, time; the first empty field
                // shows its toast and `break` stops before any network or calendar work.
                if (TextUtils.isEmpty(mToMatter.getText().toString())) {
                    Toast.makeText(AddRemindActivity.this, getString(R.string.please_add_matter), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(mEdtName.getText().toString())) {
                    Toast.makeText(AddRemindActivity.this, getString(R.string.please_add_name), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The title joins the matter and the trimmed name; for example, matter "A" and
                // name " B " give "A-B".
                params.put("title", mToMatter.getText().toString() + "-" + mEdtName.getText().toString().trim());

                if (TextUtils.isEmpty(mToRepitition.getText().toString())) {
                    Toast.makeText(AddRemindActivity.this, getString(R.string.please_add_repitition), Toast.LENGTH_SHORT).show();
                    break;
                }

                // `repeatInterval` is only sent when the label contains the every-day or once-only
                // text; a custom label from the style-3 popup may match neither, and then the key
                // is absent.
                if (mToRepitition.getText().toString().contains("每天"))
                    params.put("repeatInterval", "EveryDay");
                else if (mToRepitition.getText().toString().contains("仅提醒一次"))
                    params.put("repeatInterval", "NoRepeat");

                if (TextUtils.isEmpty(mToTime.getText().toString())) {
                    Toast.makeText(AddRemindActivity.this, getString(R.string.please_add_time), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    params.put("remindTime", toTime + "");
                }

                // The post is asynchronous; the calendar write below runs immediately and does not
                // wait for this reply.
                OkHttpHelper.getHelper().post(this, "https://health.service.example/home/api/remindsettings/save", params, new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "save:" + e.toString());
                        Toast.makeText(AddRemindActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "save:" + response);
                        // OkHttpHelper hands a failed request over as a null reply.
                        if (response == null) {
                            // A null reply is routed through `onError` with a null call, so it
                            // gets the same failure toast as a network error.
                            onError(null, new IOException("no reply"), id);
                            return;
                        }

                        Toast.makeText(AddRemindActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });


                EventReminderUtils eventReminderUtils = EventReminderUtils.getInstance();
                // `addCalendarEvent` is static and returns -1 on failure; it gets the matter text,
                // `repititionValue`, remark and the formatted time string.
                long resultEventId = EventReminderUtils.addCalendarEvent(AddRemindActivity.this, mToMatter.getText().toString()
                        , repititionValue, mEdtRemark.getText().toString(), mToTime.getText().toString());

                if (resultEventId != -1) {
                    // Stores the new event id with the entered fields through `insertEvent`, so
                    // the local record can be matched to the calendar event.
                    MemoRemindBean memoRemindBean = new MemoRemindBean();
                    memoRemindBean.setEventId(resultEventId);
                    memoRemindBean.setRemindStyle(mToMatter.getText().toString());
                    memoRemindBean.setRemindName(mEdtName.getText().toString().trim());
                    memoRemindBean.setRemindTime(mToTime.getText().toString());
                    memoRemindBean.setRemindRepitition(mToRepitition.getText().toString());
                    memoRemindBean.setRemindOther(mEdtRemark.getText().toString().trim());

                    eventReminderUtils.insertEvent(AddRemindActivity.this, memoRemindBean);

                    finish();
                } else {
                    Toast.makeText(AddRemindActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.view_back:
                finish();
                break;
        }
    }

    /**
     * 1 shows the matter list, 2 the repetition list, 3 the custom repetition popup.
     */
    private int popwindowStyle = 0; //1弹出提醒事件，2弹出重复频率

    /**
     * 弹出popwindow
     */
    private void showPopWindow() {

        CommHelper.hideKeyBord(this, mEdtRemark);

        params = getWindow().getAttributes();
        // Alpha 0.4 dims the activity behind the popup; the dismiss listener below resets it to 1.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);

        if (popwindowStyle == 1) {
            popWindow = CCBPopupWindow.getIntance(this, matterData, new CCBCallBack() {
                @Override
                public void callback(Object o) {
                    // The callback receives the chosen row index as an `Integer`.
                    mToMatter.setText(matterData.get((Integer) o).getTitle());
                    popWindow.dismiss();
                }
            });
        } else if (popwindowStyle == 2) {
            popWindow = CCBPopupWindow.getIntance(this, repititionData, new CCBCallBack() {
                @Override
                public void callback(Object o) {
                    // Compares the index as text with the last index, here "1"; that choice closes
                    // this popup and re-enters `showPopWindow` in style 3.
                    if (TextUtils.equals(repititionData.size() - 1 + "", o.toString())) {
                        popWindow.dismiss();
                        popwindowStyle = 3;
                        showPopWindow();
                    } else {
                        repititionValue = repititionData.get((Integer) o).getTitle();
                        mToRepitition.setText(repititionData.get((Integer) o).getTitle());
                        popWindow.dismiss();
                    }
                }
            });
        } else if (popwindowStyle == 3) {
            popWindow = CCBPopupWindow.getIntance(this, null, new CCBCallBack() {
                @Override
                public void callback(Object o) {
                    // Expects a "value/label" reply; for example, "a/b" sets `repititionValue` to
                    // "a" and shows "b". Any other shape leaves the popup open.
                    String[] split = o.toString().split("/");
                    if (split.length == 2) {
                        repititionValue = split[0];
                        mToRepitition.setText(split[1]);
                        popWindow.dismiss();
                    }
                }
            });
        }
        popWindow.showAtLocation(mLinMemoActivity, Gravity.BOTTOM, 0, 0);
        // The listener is attached after showing, and every dismissal, including the style-2 to
        // style-3 switch, restores full opacity.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }
}
