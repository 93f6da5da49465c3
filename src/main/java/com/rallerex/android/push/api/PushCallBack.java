package com.rallerex.android.push.api;

/**
 * What the push SDK reports to the app.
 */
public interface PushCallBack {
    /**
     * Long connection state: 0 a connect attempt failed, 1 connected, 2 closed.
     */
    void networkChange(int status);

    /**
     * Vendor (HMS) connection failure, with its error code and text.
     */
    void initStatus(int status, String msg);

    void registerStatus(boolean register, String msg, int status);

    void registerGroup(boolean register, String msg);

    void unRegisterGroup(boolean register, String msg);

    void unRegisterStatus(boolean register, String msg);

    void onMessageArrived(int msgId, String msgContent);
}
