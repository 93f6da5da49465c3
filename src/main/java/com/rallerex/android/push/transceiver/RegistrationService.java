/*
 * Routes push messages to receiving apps and schedules start broadcasts for the push service. A
 * message's magic is matched against the hash of this app's key or mapped to a package name saved
 * in preferences. That package is checked against installed MESSAGE receivers and sent the payload
 * as a broadcast posted on the handler, while mismatches unbind it. handleIntent interprets METHOD
 * intents for bind, unbind and stop, and close stops further posting.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.android.push.api.PushConstants;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.util.StringUtils;
import com.rallerex.android.push.util.Utility;
import com.rallerex.push.tool.PrefsUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegistrationService implements PushConstants, Closeable{
	private volatile boolean mIsAlive;
	private static String TAG = "RegistrationService";
	private final String appkey;
	private final short appkeyHash;
	private final Set<String> existsRecivers;
	private final Handler handler;
	private final Runnable restart;
	private final Runnable otherStart;
	private final Context context ;
	
	public RegistrationService(Context mContext) {
		context = mContext;
		// new Handler() binds to the constructing thread's Looper, so the service must be built on
		// a thread that has one, and all its broadcasts are sent from that thread.
		handler = new Handler();
		appkey = StringUtils.md5String(context.getPackageName());
		// Truncated to 16 bits to compare with a PDU's magic in onMessage.
		appkeyHash = (short)appkey.hashCode();
		existsRecivers = new HashSet<String>();
		existsRecivers.add(context.getPackageName());
		
		restart = createRuner(createIntent(true));
		otherStart = createRuner(createIntent(false));
		//init Preference
		PushPreferences.initLoad(context, appkey);
		mIsAlive = true;
	}
	
	private Intent createIntent(boolean self) {
		Intent intent = Utility.createMethodIntent("com.rallerex.android.push.action.METHOD");
		if (self) {
			intent.setPackage(context.getPackageName());
		}
		intent.putExtra("method", "method_appstart");
		return intent;
	}

	private Runnable createRuner(final Intent intent) {
		return new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		};
	}

	private void sendBroadcast(Runnable run, long dealyMillis) {
		if (mIsAlive) {
			if (dealyMillis > 0) {
				// Removing the same Runnable first collapses repeated delayed requests:
				// sendStart(true, 30000) called three times within 30 s sends one restart, 30 s
				// after the last call; immediate posts are not collapsed.
				handler.removeCallbacks(run);
				handler.postDelayed(run, dealyMillis);
			} else {
				handler.post(run);
			}
		}
	}
	
	private String getPackageName(Context ctx, short magic) {
		// Returns an empty string when no package is saved for this magic, which onMessage turns
		// into NoRegistration.
		String key = StringUtils.md5String("com.rallerex.pushservice." + magic);
		return PrefsUtil.getInstance(ctx).getPrefsStrValue(key, "");
	}
	
	
	StatusCodes onMessage(PDU message) throws Exception {	
		if (PushSettings.isDebugMode()) {
			Log.i(TAG, ">> onMessage() " + message);
		}
		short magic = message.getMagic();
		boolean self = magic == appkeyHash;
		String packageName = self ? context.getPackageName() : getPackageName(context, magic);
		
		StatusCodes result = null;
		if (TextUtils.isEmpty(packageName)) {
			result = StatusCodes.NoRegistration;
		} else if (!self && (short)StringUtils.md5String(packageName).hashCode() != magic) {
			result = unbind(packageName);
		} else {
			// existsRecivers caches packages with a MESSAGE receiver; on a miss it is refilled
			// from PackageManager before the package is unbound.
			if (!existsRecivers.contains(packageName)) {
				Intent intent = new Intent("com.rallerex.android.push.action.MESSAGE");
				PackageManager pkManager = context.getPackageManager();
				List<ResolveInfo> list = pkManager.queryBroadcastReceivers(intent, 0);
				for (ResolveInfo resolveInfo : list) {
					String name = resolveInfo.activityInfo.packageName;
					existsRecivers.add(name);
				}
				if (!existsRecivers.contains(packageName)) {
					result = unbind(packageName);
					return result;
				}
			}
			
			Intent intent = Utility.createMethodIntent("com.rallerex.android.push.action.MESSAGE");
			intent.setPackage(packageName);
			intent.putExtra("push_msg", message.getPayload());
			intent.putExtra("push_msgid", message.getSequence());
			// Delivery runs later on the handler's thread, so NoErrorsEncountered only means the
			// broadcast was queued.
			sendBroadcast(createRuner(intent), 0);
			result = StatusCodes.NoErrorsEncountered;
		}
		return result;
	}
	
	private StatusCodes unbind(String packageName) {
		this.existsRecivers.remove(packageName);
		Utility.unbind(context, StringUtils.md5String(packageName));
		Log.e(TAG, ">> onMessage() unbind packageName: " + packageName);
		return StatusCodes.RegistrationError;
	}
	
	
	/**
	 * Returns false for stop and unbind requests and for a failed bind; any other intent,
	 * including non-METHOD actions and unknown methods, yields true.
	 */
	boolean handleIntent(Intent intent) {
		boolean result = true;
		String action = intent.getAction();
		if(PushSettings.isDebugMode()) {
			Log.i(TAG, ">> handleIntent() intent action : " + action);
		}
		if ("com.rallerex.android.push.action.METHOD".equals(action)) {
			String methodStr = intent.getStringExtra("method");
			if (!TextUtils.isEmpty(methodStr)) {
				if ("method_appstop".equals(methodStr)) {
					result = false;
				} else if ("method_bind".equals(methodStr)) {
					result = onBind(intent);
				} else if ("method_unbind".equals(methodStr)) {
					onUnbind(intent);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 应用程序绑定
	 * @param intent
	 * @return
	 */
	private boolean onBind(Intent intent) {
		
		String pkgName = intent.getStringExtra("pkg_name");
		
		// Only a bind naming this app's own package is passed on; others return false.
		if (context.getPackageName().equals(pkgName)) {
			return Bundler.getInstance().onBind(context, appkey, intent.getExtras(), false);
		} else {
			return false;
		}
	}
	
	/**
	 * 应用程序解绑
	 * @param intent
	 * 
	 */
	public void onUnbind(Intent intent) {
		String pkgName = intent.getStringExtra("pkg_name");
		if (context.getPackageName().equals(pkgName)) {
			Bundler.getInstance().onUnbind(context, appkey) ;
		}
	}
	
	public void sendStart(boolean self, long dealyMillis) {
		if (mIsAlive) {
			Runnable run = self ? restart : otherStart;
			sendBroadcast(run, dealyMillis);
		}
	}

	@Override
	public void close() throws IOException {
		// Stops sendBroadcast and sendStart from posting; runnables already queued on the handler
		// stay queued.
		mIsAlive = false;
	}
	
}
