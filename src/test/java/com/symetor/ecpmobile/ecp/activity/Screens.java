package com.symetor.ecpmobile.ecp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.symetor.ecpmobile.ecp.app.ServerSetting;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.stub.backend.BackendStandIn;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in on a free loopback port, the app's stored login, and waiting for replies. */
final class Screens {

    private Screens() {
    }

    /** Starts a fresh stand-in and points the app's server setting at it. */
    static BackendStandIn startBackend() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        System.setProperty(ServerSetting.PROPERTY, backend.address());
        return backend;
    }

    static void stopBackend(BackendStandIn backend) {
        System.clearProperty(ServerSetting.PROPERTY);
        backend.stop();
    }

    /** The preferences the screens read, written the way the web login stores them (a logged-out user when member is null). */
    static void prefs(boolean firstInApp, String versionType, String member, String idNo) {
        SharedPreferencesHelper p = SharedPreferencesHelper.getInstance();
        p.put("first_in_app", firstInApp);
        p.put("currentVersionType", versionType);
        p.put("remind_time", 0L);
        for (String k : new String[]{"loginStatus", "certificateStatus", "pkMember", "pkUser", "name", "cstNm", "crdtNo", "mblphNo"}) {
            p.clear(k);
        }
        if (member != null) {
            p.put("loginStatus", "{\"_sys_sto_key_\":true}");
            p.put("certificateStatus", "{\"_sys_sto_key_\":true}");
            p.put("pkMember", "{\"_sys_sto_key_\":\"1\"}");
            p.put("pkUser", "{\"_sys_sto_key_\":\"11\"}");
            p.put("name", "{\"_sys_sto_key_\":\"" + member + "\"}");
            p.put("cstNm", "{\"_sys_sto_key_\":\"" + member + "\"}");
            p.put("crdtNo", "{\"_sys_sto_key_\":\"" + idNo + "\"}");
        }
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive from OkHttp's threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Starts the activity the intent names, the way the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
