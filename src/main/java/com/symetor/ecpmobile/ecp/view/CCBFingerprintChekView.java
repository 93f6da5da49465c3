/*
 * A RelativeLayout overlay that starts fingerprint authentication through HFingerHelper when
 * attached, cancels it when detached, and reports outcomes to an OnFingerprintCheckListener before
 * removing itself from the parent passed to the constructor. Failed matches use up an attempt
 * budget held in a static field, so it is shared across instances. Once the budget is used up,
 * type 0 reports failure; any other type offers a password fallback compared against the string
 * given to setParams. The static lastFingerTime records when a check ended.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.utils.HFingerHelper;
import com.symetor.ecpmobile.ynt.R;

public class CCBFingerprintChekView extends RelativeLayout implements android.view.View.OnClickListener, HFingerHelper.HFingerListerner, BackClickView {

	private HFingerHelper fingerHelper;
	private TextView mimaYanZhen;
	private TextView note;
	private int type = 0; // 是否允许验证密码 1:允许 0:不允许 只弹窗
	private String pwd = "";

	/**
	 * Counts Cancel taps across all instances; the third tap wraps it to 0 and stamps
	 * lastFingerTime.
	 */
	static private int cancleTimes = 0;
	/**
	 * Remaining fingerprint attempts, shared so a new view continues the countdown unless reset()
	 * or the constructor's resetTime flag restores 3.
	 */
	static private int maxCheckTime = 3;
	static public void reset() {
		cancleTimes = 0;
		maxCheckTime = 3;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			if (listener != null)
				listener.onFingerprintBack(true);
			// Example: taps 1 and 2 only increment; tap 3 sets the count to 0 and records the
			// time.
			cancleTimes++;
			if (cancleTimes >= 3) {
				cancleTimes = 0;
				lastFingerTime = System.currentTimeMillis();
			}
			parent.removeView(this);
			// Pending delayed runnables check listener for null, so clearing it stops a late
			// success report after Cancel.
			listener = null;
		} else if (v.getId() == R.id.mimayanzhen) {
			// Tag "0" means the password field is not shown yet; "1" means it is visible and the
			// next tap checks the password.
			if ("0".equals(v.getTag())) {
				openPasswordCheck2();
			} else
				checkPass();
		}
	}

	@Override
	public void onFingerAuthResult(boolean isSuccess, int code) {
		if (isSuccess) {
			if (listener != null) {
				// The result is reported after 2 s so the message stays visible; without a
				// listener nothing is shown or removed.
				showOk("指纹验证成功");
				postDelayed(new Runnable() {

					public void run() {
						if (listener != null)
							listener.onFingerprintChecked(true, userObject);
						parent.removeView(CCBFingerprintChekView.this);
					}
				}, 2000);
			}
		} else {
			// code 0: fingerprint mismatch, code 1: timeout
			if (code == HFingerHelper.STATUS_NONE) {
				// Example: starting at 3, the first mismatch leaves 2 and restarts authentication;
				// the third leaves 0, restores 3 and branches on type.
				maxCheckTime--;
				if (maxCheckTime > 0) {
					showError("指纹验证失败,还有" + maxCheckTime + "次");
					fingerHelper.autherFingerprint(this);
				} else {
					maxCheckTime = 3;
					if (type == 0) {
						showError("指纹验证失败");
						if (listener != null) {
							lastFingerTime = System.currentTimeMillis();
							listener.onFingerprintChecked(false, userObject);
						}
						postDelayed(new Runnable() {

							public void run() {
								parent.removeView(CCBFingerprintChekView.this);
							}
						}, 2000);
					} else {
						note.setText("指纹验证失败");
						openPasswordCheck();
					}
				}
			} else if (code == HFingerHelper.STATUS_TIMEOUT) {
				lastFingerTime = System.currentTimeMillis();
				note.setTextColor(0xffff4444);
				note.setText("指纹验证超时");
				postDelayed(new Runnable() {

					public void run() {
						parent.removeView(CCBFingerprintChekView.this);
					}
				}, 2000);
			}
		}
	}

	/**
	 * The password button gets its click handler only here, so it is inactive until the attempts
	 * run out with a type other than 0.
	 */
	private void openPasswordCheck() {
		findViewById(R.id.split).setVisibility(VISIBLE);
		mimaYanZhen = (TextView) findViewById(R.id.mimayanzhen);
		mimaYanZhen.setVisibility(VISIBLE);
		mimaYanZhen.setTag("0");
		note.setText("");
		mimaYanZhen.setOnClickListener(this);
	}

	private ClearEditText passEdit;

	/**
	 * Hides the fingerprint prompt, shows the edit field and retags the button so its next tap
	 * runs checkPass.
	 */
	private void openPasswordCheck2() {
		findViewById(R.id.input_zhiwen_image).setVisibility(GONE);
		findViewById(R.id.input_zhiwen_txt).setVisibility(GONE);
		passEdit = (ClearEditText) findViewById(R.id.input_submit);
		passEdit.setVisibility(VISIBLE);
		mimaYanZhen.setText("验证");
		mimaYanZhen.setTag("1");

	}

	private void checkPass() {
		String pass = passEdit.getText().toString();
		// pwd defaults to an empty string until setParams supplies one.
		if (pwd.equals(pass)) {
			showOk("登录密码验证成功");
			postDelayed(new Runnable() {

				public void run() {
					lastFingerTime = System.currentTimeMillis();
					if (listener != null) {
						listener.onFingerprintChecked(true, userObject);
					}
					parent.removeView(CCBFingerprintChekView.this);
				}
			}, 2000);
		} else {
			showError("密码验证失败");
		}
	}

	public void showOk(String info) {
		note.setTextColor(0xff0099cc);
		note.setText(info);
	}

	/**
	 * After 1 s the note reverts to the fingerprint prompt in the normal colour.
	 */
	private void showError(String info) {
		note.setTextColor(0xffff4444);
		note.setText(info);
		note.postDelayed(new Runnable() {

			public void run() {
				note.setTextColor(0xff0099cc);
				note.setText("请验证指纹");
			}
		}, 1000);
	}

	/**
	 * Reports false, unlike Cancel's true, and leaves removing the view to the caller.
	 */
	public void doBack() {
		lastFingerTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onFingerprintBack(false);
		}
	}

	/**
	 * resetTime restores only the attempt budget, not the cancel count; parent is the group every
	 * removal path uses.
	 */
	public CCBFingerprintChekView(Context context, boolean resetTime, ViewGroup view) {
		super(context);
		if (resetTime) {
			maxCheckTime = 3;
		}
		parent = view;
		init(context);
	}

	public void setParams(int type, String passwd) {
		this.type = type;
		this.pwd = passwd;
	}

	public void initFinger(Context context) {
		showOk("请验证指纹");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		fingerHelper = HFingerHelper.getInstance();
		// Authentication restarts on every attach.
		fingerHelper.autherFingerprint(this);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ccbfingerprintcheck, this);
		note = (TextView) findViewById(R.id.input_zhiwen_txt);
		findViewById(R.id.cancel).setOnClickListener(this);
		setOnClickListener(this);
		initFinger(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Every removeView path detaches the view, so this cancels any authentication still
		// running.
		fingerHelper.autherFingerprintCancel();
		super.onDetachedFromWindow();
	}

	/**
	 * Time in epoch milliseconds when a check last ended; 0 until one does.
	 */
	public static long lastFingerTime = 0;

	public interface OnFingerprintCheckListener {
		public void onFingerprintChecked(boolean result, Object data);

		public void onFingerprintBack(boolean back);
	}

	private OnFingerprintCheckListener listener;
	private Object userObject;
	private ViewGroup parent;

	/**
	 * data is handed back unchanged as the second argument of onFingerprintChecked.
	 */
	public void setOnFingerprintCheckListener(OnFingerprintCheckListener l, Object data) {
		listener = l;
		userObject = data;
	}

}
