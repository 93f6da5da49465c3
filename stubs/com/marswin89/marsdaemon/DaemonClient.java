package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for MarsDaemon's DaemonClient (not served). The real library forks native watchers that
 * restart each process of the pair when the other dies; this stand-in only tells the listener
 * which of the two configured processes it was attached in.
 */
public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        if (configurations == null || configurations.LISTENER == null) {
            return;
        }
        String process = processName();
        if (process == null) {
            return;
        }
        if (configurations.PERSISTENT_CONFIG != null
                && process.equals(configurations.PERSISTENT_CONFIG.PROCESS_NAME)) {
            configurations.LISTENER.onPersistentStart(base);
        } else if (configurations.DAEMON_ASSISTANT_CONFIG != null
                && process.equals(configurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME)) {
            configurations.LISTENER.onDaemonAssistantStart(base);
        }
    }

    private static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return n > 0 ? new String(buf, 0, end, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }
}
