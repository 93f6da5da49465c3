package com.rallerex.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.rallerex.android.push.api.PushApplication;
import com.rallerex.android.push.api.PushManager;

import org.robolectric.util.ReflectionHelpers;

import standin.push.RegistrationServer;

import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Shared set-up of the push tests: stand-in TLS, host-list meta-data, fresh SDK singletons. */
public final class PushTestSupport {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static KeyStore serverKeys;

    private PushTestSupport() {
    }

    /**
     * The stand-in registration server's TLS key. The test JVM trusts its certificate through the
     * surefire setting javax.net.ssl.trustStore=src/test/resources/standin/push/trust.p12.
     */
    public static synchronized SSLContext serverTls() throws Exception {
        if (serverKeys == null) {
            serverKeys = KeyStore.getInstance("PKCS12");
            try (InputStream in = PushTestSupport.class.getResourceAsStream("/standin/push/server.p12")) {
                serverKeys.load(in, PASSWORD);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Sets a host-list meta-data key (endpoint, regServer, their _debug twins) to loopback:port. */
    public static void hostList(Context context, String key, int port) {
        String json = "[{\"host\":\"127.0.0.1\",\"port\":" + port + ",\"weight\":1,\"available\":true}]";
        metaData(context).putString(key, android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP));
    }

    public static Bundle metaData(Context context) {
        ApplicationInfo ai = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (ai.metaData == null) {
            ai.metaData = new Bundle();
        }
        return ai.metaData;
    }

    /** The SDK keeps process-wide singletons; each test starts from none. */
    /** Resets the SDK and starts the registration stand-in, the app's regServer_debug pointing at it. */
    public static RegistrationServer startRegistration(Context context) throws Exception {
        resetSdk();
        RegistrationServer server = new RegistrationServer(serverTls()).start();
        hostList(context, "regServer_debug", server.getPort());
        return server;
    }

    public static void resetSdk() {
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "callBack", null);
        ReflectionHelpers.setStaticField(PushApplication.class, "instance", null);
        PushApplication.intent = null;
        PushManager.clearLocalSign();
    }

    /** Runs the main looper, its clock 50 ms a step, until the condition holds (replies come from other threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
