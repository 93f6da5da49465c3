/*
 * Records each push callback the app's HPushCallBack receives as one line: the method name
 * followed by its arguments, joined by spaces. The base class handles the call first, so tests can
 * check both the app's behaviour and what arrived. last() finds the newest line for a given
 * method.
 */
package com.rallerex.android.push.api;

import android.content.Context;

import com.symetor.ecpmobile.ecp.pushmsg.HPushCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's HPushCallBack, noting each call as "method arg arg..." for the push tests. */
public class RecordingCallBack extends HPushCallBack {
    /**
     * Copy-on-write, so lines added from another thread do not disturb a test that is indexing or
     * iterating the list at the same time.
     */
    public final List<String> calls = new CopyOnWriteArrayList<String>();

    public RecordingCallBack(Context context) {
        super(context);
    }

    @Override
    public void registerStatus(boolean register, String msg, int status) {
        // The base handling runs first, so a line is recorded only after super has returned
        // without throwing.
        super.registerStatus(register, msg, status);
        calls.add("registerStatus " + register + " " + status + " " + msg);
    }

    @Override
    public void registerGroup(boolean register, String msg) {
        super.registerGroup(register, msg);
        calls.add("registerGroup " + register + " " + msg);
    }

    @Override
    public void unRegisterStatus(boolean register, String msg) {
        super.unRegisterStatus(register, msg);
        calls.add("unRegisterStatus " + register + " " + msg);
    }

    @Override
    public void onMessageArrived(int msgId, String msgContent) {
        super.onMessageArrived(msgId, msgContent);
        calls.add("onMessageArrived " + msgId + " " + msgContent);
    }

    /**
     * Walks from the newest entry back and returns the first line that starts with the method name
     * plus a space, so a name never matches a longer method name that merely begins the same way;
     * returns null when that method was never called.
     */
    public String last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(method + " ")) {
                return calls.get(i);
            }
        }
        return null;
    }
}
