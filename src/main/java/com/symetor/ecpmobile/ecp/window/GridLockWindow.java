/*
 * Popup built from grid_lock_layout that either lets the user set a gesture password (isSet true)
 * or checks one against the stored value. The password is stored under pwd: setView hands it to
 * the lock view as its key, and OnSettingFinish overwrites it. In setting mode, dismiss reports
 * the result to the page given by webId and eventId through the bridge message. After a successful
 * set, message 107 returns 2000 ms later and closes the window through handleMessage. The
 * constructor registers the window as a HandlerHelper listener, and dismiss unregisters it.
 */
package com.symetor.ecpmobile.ecp.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.view.CircleImageView;
import com.symetor.ecpmobile.ecp.view.gridlock.GestureLockView;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.views.AsyncImageLoader;

@SuppressWarnings("all")
public class GridLockWindow extends PopupWindow implements View.OnClickListener, GestureLockView.OnGestureFinishListener, HandlerHelper.HandlerListener {

    private GestureLockView lockView;
    private TextView tvCacel, tvForget;
    private LinearLayout llBack;
    private TextView tvTitle, tvmsg, tvUserName;
    private CircleImageView ivHeader;
    private RelativeLayout rlBottom;
    private String pwd;
    private boolean isSet;
    private String userIconId;
    private String userIconUrl;
    private String userName;
    private Context c;
    private String eventId;
    private int webId;
    /**
     * Set to true only by OnSettingFinish; it decides whether dismiss reports set true with status
     * "1" or set false with "0".
     */
    private boolean setSuccess = false;

    public GridLockWindow(Context context, boolean isSet, String userIconId, String userIconUrl, String userName, String eventId, int webId) {
        super(context);
        this.isSet = isSet;
        this.webId = webId;
        this.userIconId = userIconId;
        this.userIconUrl = userIconUrl;
        this.userName = userName;
        this.eventId = eventId;
        c = context;
        View v = LayoutInflater.from(context).inflate(R.layout.grid_lock_layout, null);
        setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
        setView(v);
        setContentView(v);
        HandlerHelper.getInstance().addHandleListener(this);
    }

    private void setView(View v) {
        pwd = SharedPreferencesHelper.getInstance().getString("pwd", "");
        llBack = (LinearLayout) v.findViewById(R.id.ll_back);
        // This button and the back row both go through the overridden dismiss, so closing in
        // setting mode without finishing reports set false.
        v.findViewById(R.id.ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvmsg = (TextView) v.findViewById(R.id.tv_msg);
        ivHeader = (CircleImageView) v.findViewById(R.id.iv_header);
        tvUserName = (TextView) v.findViewById(R.id.tv_username);
        lockView = (GestureLockView) v.findViewById(R.id.lock_view);
        rlBottom = (RelativeLayout) v.findViewById(R.id.rl_bottom);
        tvForget = (TextView) v.findViewById(R.id.tv_forget);
        tvCacel = (TextView) v.findViewById(R.id.tv_cacel);

        llBack.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvCacel.setOnClickListener(this);

        // Setting mode hides the avatar, the name and the bottom links, and puts the lock view in
        // setting mode.
        if (isSet) {
            ivHeader.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            lockView.setIsSetting(true);
            tvmsg.setText("请设置您的手势密码");
            tvTitle.setText("设置手势密码");
            setFocusable(true);
            setTouchable(true);
        } else {
            llBack.setVisibility(View.GONE);
            tvmsg.setVisibility(View.GONE);
            v.findViewById(R.id.tv_title).setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the cancel text still holds its place in the layout.
            tvCacel.setVisibility(View.INVISIBLE);
            // The avatar is loaded only from a non-empty URL; with an empty URL, the header stays
            // as it is even when an icon id is given.
            if (!"".equals(userIconUrl)) {
                AsyncImageLoader.getInstance().loadWithView(userIconUrl, ivHeader);
            } else if (!"".equals(userIconId)) {
            }

            tvTitle.setText("欢迎回来");
            tvUserName.setText(userName);

            lockView.setKey(pwd);
        }

        lockView.setOnGestureFinishListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_back:
                dismiss();
                break;
            case R.id.tv_forget:
                // Tells the page about the forgotten gesture with id 0 and then calls
                // super.dismiss directly. That skips the listener removal and the setting-mode
                // report in the overridden dismiss.
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, 0, 0, new String[]{"_sys_gesture_forget_", "1", "", ""});
                super.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnGestureFinish(boolean isSuccess) {
        // A wrong pattern keeps the window open and shows a toast; a correct one closes it.
        if (isSuccess) {
            dismiss();
        } else {
            Toast.makeText(c, "密码错误，请重试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnSettingFinish(String pwd) {
        SharedPreferencesHelper.getInstance().put("pwd", pwd);
        setSuccess = true;
        Toast.makeText(c, "密码设置成功", Toast.LENGTH_LONG).show();
        // The window stays open here; message 107 arrives 2000 ms later, and handleMessage then
        // calls dismiss.
        HandlerHelper.getInstance().sendMessage(true, 2000, 107);
    }

    @Override
    public void dismiss() {
        // Once unregistered, a 107 that arrives after this call no longer reaches this window.
        HandlerHelper.getInstance().removeHandleListener(this);
        // Verify mode sends nothing. Setting mode always sends a report with the same JSON in both
        // arguments.
        if (isSet) {
            JSONObject json = new JSONObject();
            if (setSuccess) {
                json.put("set", true);
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "1", json.toString(), json.toString()});
            } else {
                json.put("set", false);
                HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[]{eventId, "0", json.toString(), json.toString()});
            }
        }

        super.dismiss();
    }

    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        // 107: close request posted after the gesture password was set
        if (msg.what == 107) {
            dismiss();
        }

    }
}
