/*
 * Receives status callbacks from the push library. Network and user-registration results are only
 * logged, and an initialization failure becomes a long Toast whose text is chosen from its status
 * code. The group, message and unregister callbacks do nothing. The context passed to the
 * constructor is kept only to show that Toast.
 */
package com.symetor.ecpmobile.ecp.pushmsg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rallerex.android.push.api.PushCallBack;

/**
 * @描述： 华为推送业务监测状态的回调接口实现
 */
public class HPushCallBack implements PushCallBack {
    private static final String TAG = "HPushCallBack";//日志回调的 TAG
    //应用程序的上下文对象
    private Context context;
    /**
     * 获取上下文的构造方法
     *
     * @param context 应用程序的上下文对象
     */
    public HPushCallBack(Context context) {
        this.context = context;
    }
    /**
     * 联网状态的回调
     *
     * @param status 联网状态
     */
    @Override
    public void networkChange(int status) {
        Log.i(TAG, "连接状态：" + status);
    }

    /**
     * 初始化状态的回调，根据错误码提示华为移动服务连接失败的原因
     *
     * @param status 错误码
     * @param msg    回调信息
     */
    @Override
    public void initStatus(int status, String msg) {
        String errorMsg = "";
        // Codes 1, 2, 3, 6 and the region code each get a fixed message. Any other code falls to
        // the default, so status 42 is shown as the error-code text followed by 42.
        switch (status){
            case 1:
                errorMsg = "设备上未安装华为移动服务,请在华为应用商店中安装华为移动服务，提升应用使用体验";
                break;
            case 2:
                errorMsg = "设备上安装的华为移动服务需要升级，请在华为应用商店中升级华为移动服务，提升应用使用体验";
                break;
            case 3:
                errorMsg = "设备上的华为移动服务已经不可用，请在华为应用商店中重新华为移动服务，提升应用使用体验";
                break;
            case 6:
                errorMsg = "设备上安装的华为移动服务不是真实的,设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确。";
                break;
            case 907135005:
                errorMsg = " 当前区域不支持此业务区域不支持此业务。";
                break;
            default:
                errorMsg = "错误码" + status;
                break;
        }

        // No case returns early, so every status passed in ends in a Toast, shown through the
        // context stored by the constructor.
        Toast.makeText(context, "华为移动服务连接失败:" + errorMsg, Toast.LENGTH_LONG).show();
    }

    // 注册用户的回调
    @Override
    public void registerStatus(boolean register, String userCode, int status) {
        // Only logged. The registration result does not change any state here.
        Log.i(TAG, "注册用户的回调:" + register + ":" + userCode + ":" + status);

    }

    // 注册包组回调
    @Override
    public void registerGroup(boolean register, String groupID) {

    }

    // 接收到服务器发送过来的透传消息
    @Override
    public void onMessageArrived(int msgType, String msgContent) {

    }

    @Override
    public void unRegisterGroup(boolean register, String groupID) {

    }

    @Override
    public void unRegisterStatus(boolean register, String userCode) {

    }

}
