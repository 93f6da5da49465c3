/*
 * Hosts the main screen: a frame holding four tab fragments and a bottom bar of four items whose
 * icons and text colors mark the selected tab. onCreate creates or recovers the fragments, adds
 * them in one transaction on a fresh start and shows the home tab. onClick and handleMessage
 * switch tabs by recoloring the bar with updateToolBar and then showing one fragment by its tag
 * with showFragment. Each onResume registers a logged-in member for push, runs a check-in query
 * whose answer can update the home fragment, and opens a detail page once for a message carried in
 * the intent. Back presses ask for confirmation before clearing the temp directory and shutting
 * the app down.
 */
package com.symetor.ecpmobile.ecp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.InstatusMessageBean;
import com.symetor.ecpmobile.ecp.fragment.FinanceFragment;
import com.symetor.ecpmobile.ecp.fragment.HomeFragment;
import com.symetor.ecpmobile.ecp.fragment.MineFragment;
import com.symetor.ecpmobile.ecp.fragment.ServiceFragment;
import com.symetor.ecpmobile.ecp.pushmsg.HPushUtil;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.DialogUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragmentActivity;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.google.gson.reflect.TypeToken;
import com.rallerex.android.push.api.PushManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@HALayout(layout = R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Container that all four fragments are added to in addFragement; after that, showFragment
     * only toggles their visibility inside it.
     */
    @HAFindView(Id = R.id.fragmentContainer)
    private FrameLayout mFrameContainer;

    @HAFindView(Id = R.id.item_home_pic)
    private ImageView mImgHomePic;

    /**
     * The four item wrappers whose ids onClick switches on; the picture and text views beside them
     * are only recolored by updateToolBar.
     */
    @HASetListener(Id = R.id.item_home)
    private LinearLayout mLinHome;

    @HAFindView(Id = R.id.item_home_txt)
    private TextView mTxtHomeTitle;

    @HAFindView(Id = R.id.item_finance_pic)
    private ImageView mImgFinancePic;

    @HASetListener(Id = R.id.item_finance)
    private LinearLayout mLinFinance;

    @HAFindView(Id = R.id.item_finance_txt)
    private TextView mTxtFinanceTitle;

    @HAFindView(Id = R.id.item_service_pic)
    private ImageView mImgServicePic;

    @HASetListener(Id = R.id.item_service)
    private LinearLayout mLinService;

    @HAFindView(Id = R.id.item_service_txt)
    private TextView mTxtServiceTitle;

    @HAFindView(Id = R.id.item_mine_pic)
    private ImageView mImgMinePic;

    @HASetListener(Id = R.id.item_mine)
    private LinearLayout mLinMine;

    @HAFindView(Id = R.id.item_mine_txt)
    private TextView mTxtMineTitle;

    /**
     * Held so that onClick, handleMessage and the network callback can call the home fragment
     * directly; after a recreation they point at the fragments the FragmentManager restored.
     */
    private HomeFragment mHomeFragment;
    private FinanceFragment mFinanceFragment;
    private ServiceFragment mServiceFragment;
    private MineFragment mMineFragment;

    /**
     * Tags used both to add the fragments and to find them again; showFragment compares every
     * fragment's tag against one of these, so a fragment under any other tag would be hidden by
     * each call.
     */
    private final String framgName_home = "home";
    private final String framgName_finance = "finance";
    private final String framgName_service = "service";
    private final String framgName_mine = "mine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy removes this activity again, so the two calls stay paired.
        GlobalDataHelper.getInstance().addAty(this);

        // setStatusBarColor exists only from API 21, hence the version check; the layout flags let
        // content extend under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw behind a transparent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // After a recreation the back stack already holds the restored fragments; those are the
        // ones shown, so the fields take them instead of new ones.
        FragmentManager fm = getSupportFragmentManager();
        // A nonzero back stack count is taken as the sign of a restore, because addFragement puts
        // entries on the back stack the first time; on a fresh start the count is 0 and new
        // instances are made.
        boolean restored = fm.getBackStackEntryCount() > 0;
        mHomeFragment = restored ? (HomeFragment) fm.findFragmentByTag(framgName_home) : new HomeFragment();
        mFinanceFragment = restored ? (FinanceFragment) fm.findFragmentByTag(framgName_finance) : new FinanceFragment();
        mServiceFragment = restored ? (ServiceFragment) fm.findFragmentByTag(framgName_service) : new ServiceFragment();
        mMineFragment = restored ? (MineFragment) fm.findFragmentByTag(framgName_mine) : new MineFragment();

        // addFragement does nothing when restored, but the home tab is then selected and shown in
        // both cases, so a recreation does not keep the tab that was selected before.
        addFragement(mHomeFragment, mFinanceFragment, mServiceFragment, mMineFragment);
        updateToolBar(0);
        showFragment(framgName_home);

        SharedPreferencesHelper.getInstance().put("applicationId", getPackageName());

        // If the package lookup fails, only the stack trace is printed and versionName is not
        // written.
        try {
            SharedPreferencesHelper.getInstance().put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when a member key is stored and the login flag is set; with either missing,
        // push registration and the check-in query are skipped, but the rest of onResume still
        // runs.
        if (!TextUtils.isEmpty(CommUtil.getString("pkMember"))&& CommUtil.getStatus("loginStatus")) {
            PushManager.getInstance(this).registUser(CommUtil.getString("pkMember"));
            Log.e(TAG, CommUtil.getString("pkMember"));
            Log.e(TAG, CommUtil.getString("pkUser"));
            Map<String, String> map = new HashMap<>();
            map.put("signUp.member.pkMember", CommUtil.getString("pkMember"));
            map.put("signUpService.signType", "FormalCheckIn");
            // Lists the nested fields the response should carry; the callback below reads only
            // signUp.servicePoint.organization.name from them.
            map.put("fetchProperties", "signUp.member.personalInfo.name,signUp.member.personalInfo.mobilePhone,signUp.servicePoint.name,signUp.servicePoint.pkServicePoint," +
                    "signUp.servicePoint.organization.name,signUp.servicePoint.organization.pkOrganization," +
                    "signUpService.bed.room.orgBuilding.name,signUpService.bed.room.orgBuilding.floors,signUpService.checkInDate,signUpService.endDate,signUpService.bed.room.orgBuilding.name," +
                    "signUpService.bed.room.floors,signUpService.bed.room.roomType,signUpService.bed.room.code," +
                    "signUpService.endDate,signUpService.checkInStatus.value");

            // The request is asynchronous, so the callbacks run after onResume has returned, and
            // it is sent again on every resume while the member is logged in.
            OkHttpHelper.getHelper().get(this, "https://api.health.example/home/api/signup/querycheckinstatus", map, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    Log.e(TAG, "querycheckinstatus:" + e.toString());
                }

                @Override
                public void onResponse(String response, int i) {
                    Log.i(TAG, "querycheckinstatus:" + response);
                    List<InstatusMessageBean> bean = GsonUtils.genObj(response, new TypeToken<List<InstatusMessageBean>>() {
                    });
                    // Stops on an unparsable or empty list or a missing signUp; for example a
                    // response of "[]" gives size 0 and the home fragment is left untouched. Only
                    // the first element is ever read.
                    if (bean == null || bean.size() <= 0 || bean.get(0).getSignUp() == null) return;
                    // The organization name is stored only when both servicePoint and organization
                    // are present, while checkIn(true) is called whenever signUp is present.
                    if (bean.get(0).getSignUp().getServicePoint() != null && bean.get(0).getSignUp().getServicePoint().getOrganization() != null) {
                        GlobalDataHelper.getInstance().put("intatus_name", bean.get(0).getSignUp().getServicePoint().getOrganization().getName());
                    }
                    mHomeFragment.checkIn(true);
                }
            });
        }

        // Set to "1" on every resume, whether or not a member is logged in.
        GlobalDataHelper.getInstance().put("app_status", "1");

        // The launching intent, or through onNewIntent the latest one, may carry a message payload
        // under this key.
        String msg = getIntent().getStringExtra("KEY_MESSAGE");

        if (!TextUtils.isEmpty(msg)) {
            try {
                // The detail field holds another JSON string that is parsed a second time for its
                // id; for example {"detail":"{\"id\":\"42\"}"} opens remindDetail with
                // {"pkRemindMessage":"42"}. Any parse error is only logged.
                JSONObject mJsonObject = new JSONObject(msg);
                String detial = mJsonObject.getString("detail");
                String id = new JSONObject(detial).getString("id");
                if (!TextUtils.isEmpty(id)) {
                    IntentHelper.startIntent2Activity(this,
                            "appccbecpmobileocc_web",
                            CommUtil.getWebParams("remindDetail", "{\"pkRemindMessage\":\"" + id + "\"}"));
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Replacing the intent with an empty one keeps the same message from opening the page
            // again on the next resume; this happens even when parsing failed.
            setIntent(new Intent());
        }
    }

    /**
     * Resets all four items to the unselected color and normal icon, then highlights one: 0 home,
     * 1 finance, 2 service, 3 mine. For example updateToolBar(2) gives only the service item its
     * selected icon and color; any other index leaves all four unselected.
     */
    private void updateToolBar(int selectIndex) {
        mTxtHomeTitle.setTextColor(0xff999999);
        mImgHomePic.setImageResource(R.drawable.home_normal);
        mTxtFinanceTitle.setTextColor(0xff999999);
        mImgFinancePic.setImageResource(R.drawable.finance_normal);
        mTxtServiceTitle.setTextColor(0xff999999);
        mImgServicePic.setImageResource(R.drawable.service_normal);
        mTxtMineTitle.setTextColor(0xff999999);
        mImgMinePic.setImageResource(R.drawable.mine_normal);
        if (selectIndex == 0) {
            mTxtHomeTitle.setTextColor(0xFFFF7400);
            mImgHomePic.setImageResource(R.drawable.home_selected);
        } else if (selectIndex == 1) {
            mTxtFinanceTitle.setTextColor(0xFFFF7400);
            mImgFinancePic.setImageResource(R.drawable.finance_selected);
        } else if (selectIndex == 2) {
            mTxtServiceTitle.setTextColor(0xFFFF7400);
            mImgServicePic.setImageResource(R.drawable.service_selected);
        } else if (selectIndex == 3) {
            mTxtMineTitle.setTextColor(0xFFFF7400);
            mImgMinePic.setImageResource(R.drawable.mine_selected);
        }
    }

    /**
     * The parameters shadow the fields. When the back stack is empty, all four fragments are added
     * under their tags in one transaction with home shown and the rest hidden; the back stack
     * entries it records are what onCreate later checks to detect a restore.
     */
    private void addFragement(HomeFragment mHomeFragment, FinanceFragment mFinanceFragment, ServiceFragment mServiceFragment, MineFragment mMineFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() <= 0) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.addToBackStack(framgName_home);
            transaction.add(R.id.fragmentContainer, mHomeFragment, framgName_home);
            transaction.addToBackStack(framgName_service);
            transaction.add(R.id.fragmentContainer, mServiceFragment, framgName_service);
            transaction.addToBackStack(framgName_finance);
            transaction.add(R.id.fragmentContainer, mFinanceFragment, framgName_finance);
            transaction.addToBackStack(framgName_mine);
            transaction.add(R.id.fragmentContainer, mMineFragment, framgName_mine);
            transaction.show(mHomeFragment);
            transaction.hide(mServiceFragment);
            transaction.hide(mFinanceFragment);
            transaction.hide(mMineFragment);
            transaction.commit();
        }

    }

    /**
     * Shows the fragment whose tag equals fragmentName and hides every other fragment the manager
     * holds; with no fragments it returns without a transaction. commitAllowingStateLoss lets it
     * run even after state has been saved.
     */
    private void showFragment(String fragmentName) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list == null || list.size() == 0)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : list) {
            if (fragment.getTag().equals(fragmentName)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * Dispatches on msg.what: 137 logs out; 122 reloads home, selects the home tab and opens the
     * web login page with the first-login flag; 123 and 124 register or unregister push; 118
     * finishes. Other codes are ignored. Senders of 123 and 124 must put a JSONObject in msg.obj,
     * or the cast throws ClassCastException.
     */
    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        switch (msg.what) {
            case 137:
                CommUtil.logout(this);
                break;
            case 122:
                mHomeFragment.initData();
                updateToolBar(0);
                showFragment(framgName_home);
                IntentHelper.startIntent2Activity(this,
                        "appccbecpmobileocc_web",
                        CommUtil.getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                break;
            case 123:
                HPushUtil.getInstance().register(this, (JSONObject) msg.obj);
                break;
            case 124:
                HPushUtil.getInstance().unregister(this, (JSONObject) msg.obj);
                break;
            case 118:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the following onResume reads its KEY_MESSAGE; without
        // this, getIntent would keep returning the original intent.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_home:
                // Only the home tab reloads its data on each click; the other tabs are just shown.
                mHomeFragment.initData();
                updateToolBar(0);
                showFragment(framgName_home);
                break;
            case R.id.item_finance:
                updateToolBar(1);
                showFragment(framgName_finance);
                break;
            case R.id.item_service:
                updateToolBar(2);
                showFragment(framgName_service);
                break;
            case R.id.item_mine:
                updateToolBar(3);
                showFragment(framgName_mine);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared loading dialog obtained for this context before the activity is
        // removed from the helper.
        LoadingDialog2.getInstance(this).dismiss();
        GlobalDataHelper.getInstance().removeAty(this);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. The positive button clears the app temp
        // directory and then shuts the app down, and the other button only closes the dialog.
        DialogUtil.getInstance(this).showConfirmOrCancel(this, "提示", "您确定退出应用?", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //清空缓存目录
                    FileHelper.deleteFile(EnvironmentHelper.getAppTmpDir());
                    IntentHelper.ShutDownAPP();
                }
            }
        });
    }
}
