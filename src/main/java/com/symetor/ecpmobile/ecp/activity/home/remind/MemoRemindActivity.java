/*
 * Shows one member's remind settings in a sliding list and lets the user add, edit or delete them.
 * onResume calls initRemindData, so the list is fetched again each time the screen comes back to
 * the front, including after AddRemindActivity closes. The query reply fills remindBeans in the
 * same order as the titles handed to the adapter, so a position reported by the adapter's edit or
 * delete callback indexes straight into remindBeans. Adding and editing both open
 * AddRemindActivity with the member number as an int. Editing also passes the chosen remind as
 * JSON.
 */
package com.symetor.ecpmobile.ecp.activity.home.remind;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.adapter.ListViewSlideAdapter;
import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ecp.bean.RemindBean;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.utils.StatusBarUtil;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobile.ecp.view.SlideListView;
import com.symetor.ecpmobilecore.BaseFragmentActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Lists the memo reminds for the member whose number arrives as text in the "data" extra (a
 * page's params). Views, the extra and click listeners are bound through the annotations before
 * onCreate's body runs, since it uses them at once.
 */
@HALayout(layout = R.layout.select_dialog_singlechoice_material)
public class MemoRemindActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = "MemoRemindActivity";
    @HAFindView(Id = R.id.view_title)
    TextView mViewTitle;
    @HAFindView(Id = R.id.list_memo_reminds)
    SlideListView mSlideRemindView;
    @HAFindView(Id = R.id.lin_memo_remind_activity)
    LinearLayout mLinMemoActivity;
    /**
     * Filled as text from the "data" extra. The query sends it through string concatenation, so
     * null becomes the text "null". editRemind and the add button call Integer.parseInt on it,
     * which throws NumberFormatException unless it is a whole number.
     */
    @HABundle(name = "data", type = BundleType.STRING)
    private String pkMember;
    @HASetListener(Id = R.id.view_right_picture)
    ImageView mImgRightPic;
    private List<MemoRemindBean> reminds;
    /**
     * Replaced by each query reply and kept non-null, so the title loop and the position lookups
     * in editRemind and deleteRemind work on an empty list when the parse yields null.
     */
    private List<RemindBean> remindBeans = new ArrayList<>();
    private ListViewSlideAdapter adapter;
    private boolean isEdit = false;
    @HASetListener(Id = R.id.view_back)
    TextView mViewBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when getSystemMode is non-zero. The root layout gets a top margin equal to the
        // status bar height, the bar turns white, and light mode is applied with that same mode
        // value. The cast requires the root LinearLayout's parent to be a FrameLayout, otherwise
        // it throws ClassCastException.
        if (StatusBarUtil.getSystemMode(this) !=0){
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mLinMemoActivity.getLayoutParams();
            mParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            mLinMemoActivity.setLayoutParams(mParams);
            CommHelper.setWindowStatusBarColor(this,getResources().getColor(R.color.color_ffffff));
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.getSystemMode(this));
        }
        mViewTitle.setText(getResources().getString(R.string.memo_remind));
        mViewBack.setVisibility(View.VISIBLE);
        mImgRightPic.setVisibility(View.VISIBLE);
        mImgRightPic.setBackground(getResources().getDrawable(R.drawable.add_picture));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list when returning from
        // AddRemindActivity.
        initRemindData();
    }

    private void initRemindData() {
        // Both callbacks dismiss the dialog, so it is taken down whether the request fails or
        // succeeds.
        LoadingDialog2.getInstance(this).show();
        Map<String, String> map = new HashMap<>();
        map.put("target",pkMember + "");
        OkHttpHelper.getHelper().get(this, "https://app.example/home/api/remindsettings/query", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e(TAG, "query:" + e.toString());
                LoadingDialog2.getInstance(MemoRemindActivity.this).dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "query:" + response);
                LoadingDialog2.getInstance(MemoRemindActivity.this).dismiss();

                // Only the titles go to the adapter. Index i of list and index i of remindBeans
                // always refer to the same remind, which editRemind and deleteRemind depend on.
                List<String> list = new ArrayList<>();
                remindBeans = GsonUtils.genObj(response, new TypeToken<List<RemindBean>>() {
                });
                if (remindBeans == null) {
                    remindBeans = new ArrayList<>();
                }
                for (RemindBean bean : remindBeans) {
                    list.add(bean.getTitle());
                }
                // Each reload builds a new adapter instead of refreshing the old one, so the
                // edit/delete listener has to be set on it again.
                adapter = new ListViewSlideAdapter(MemoRemindActivity.this,list);
                mSlideRemindView.setAdapter(adapter);
                adapter.setOnClickListenerEditOrDelete(new ListViewSlideAdapter.OnClickListenerEditOrDelete() {
                    @Override
                    public void OnClickListenerEdit(int position) {
                        editRemind(position);
                    }

                    @Override
                    public void OnClickListenerDelete(int position) {
                        deleteRemind(position);
                    }
                });
            }
        });
    }

    private void editRemind(int position) {
        Bundle bundle = new Bundle();
        // Same bundle as the add button, plus the chosen remind as JSON in "data".
        bundle.putInt("pkMember",Integer.parseInt(pkMember));
        bundle.putString("data",GsonUtils.toJson(remindBeans.get(position), RemindBean.class));
        IntentHelper.startIntent2Activity(this, AddRemindActivity.class,bundle);
    }

    private void deleteRemind(int position) {
        LoadingDialog2.getInstance(this).show();
        Map<String, String> map = new HashMap<>();
        // The delete request names the remind by its key and its version, both sent as text
        // through string concatenation.
        map.put("pkRemindSettings",remindBeans.get(position).getPkRemindSettings() + "");
        map.put("version",remindBeans.get(position).getVersion() + "");
        OkHttpHelper.getHelper().get(this, "https://app.example/home/api/remindsettings/delete", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e(TAG, "delete:" + e.toString());
                LoadingDialog2.getInstance(MemoRemindActivity.this).dismiss();
                Toast.makeText(MemoRemindActivity.this, "删除数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "delete:" + response);
                // OkHttpHelper hands a failed request over as a null reply.
                if (response == null) {
                    // Routing to onError dismisses the dialog and shows the failure toast, so a
                    // null reply is treated like a failed request.
                    onError(null, new IOException("no reply"), id);
                    return;
                }
                Toast.makeText(MemoRemindActivity.this, "删除数据成功", Toast.LENGTH_SHORT).show();
                // The list is queried again rather than removing the row locally. The loading
                // dialog shown for the delete stays up until the following query's callbacks
                // dismiss it.
                initRemindData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Receives clicks only from the two views bound with HASetListener. The add picture sends
        // just the member number, with no "data" entry, which is what separates adding from
        // editRemind.
        switch (v.getId()){
            case R.id.view_back:
                finish();
                break;
            case R.id.view_right_picture:
                Bundle bundle = new Bundle();
                bundle.putInt("pkMember",Integer.parseInt(pkMember));
                IntentHelper.startIntent2Activity(this, AddRemindActivity.class,bundle);
                break;
            default:
                break;
        }
    }
}
