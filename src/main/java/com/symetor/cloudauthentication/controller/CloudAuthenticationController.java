/*
 * A singleton entry point that drives two features: card OCR scanning and face liveness detection.
 * For OCR, initOcr must run first, because every scan and result method checks the stored OCR
 * interface and otherwise does nothing or shows a toast. A scan method builds an Intent for the
 * scan activity, lets the OCR interface fill it, and starts it for a result. The matching result
 * method then hands the returned Intent back to the same interface. Liveness gets its face library
 * on first use and needs camera permission before it starts.
 */
package com.symetor.cloudauthentication.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.symetor.cloudauthentication.impl.CloudAuthenticationOcrlibInterface;
import com.symetor.cloudauthentication.impl.OcrlibInterfaceImpl;
import com.symetor.cloudauthentication.view.CloudAuthenticationScanBankCardActivity;
import com.symetor.cloudauthentication.view.CloudAuthenticationScanIDCardActivity;
import com.brivono.facelib.impl.FacelibInterface;

import java.util.ArrayList;
import java.util.Random;

import unnamed.BaseOcrInterface;
import unnamed.FaceLibHolder;

/**
 * 调用sdk总入口
 */
public class CloudAuthenticationController {

    /*基础功能模块接口*/
    private BaseOcrInterface ocrInterface;
    /**
     * 活体检测识别
     */
    private FacelibInterface faceLibInterface;

    /**
     * Created on the first getInstance call, so the OCR and face interfaces stored in it are
     * shared by every caller in the process.
     */
    private static CloudAuthenticationController instance;

    private CloudAuthenticationController() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own controller.
     */
    public static synchronized CloudAuthenticationController getInstance() {
        if (instance == null) {
            instance = new CloudAuthenticationController();
        }
        return instance;
    }

    //   region  OCR部分

    /**
     * 初始化OCR
     */
    public void initOcr(Context context, String sn) {
        // Replaces any earlier OCR interface, so calling this again re-initializes with the new
        // sn.
        ocrInterface = OcrlibInterfaceImpl.getInstance(context);
        ocrInterface.ocrService("", sn);
    }

    /**
     * 打开身份证扫描
     * @param requestCode 由开发者指定 在onActivityResult中使用
     */
    public void startScanIDCardActivity(Context context, int isVertical, int isFront, int requestCode) {
        // Only warns, because the separate check below is what skips the launch when initOcr has
        // not run.
        if (ocrInterface == null) {
            Toast.makeText(context, "请先初始化", Toast.LENGTH_LONG).show();
        }
        if (ocrInterface != null) {
            Intent intent = new Intent(context, CloudAuthenticationScanIDCardActivity.class);
            // The Intent is configured before it is launched, so anything the OCR interface puts
            // on it reaches the scan activity. The cast on the next line requires the context to
            // be an Activity, or a ClassCastException is thrown.
            ocrInterface.startScanIDCardActivity(intent, isVertical, isFront);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开银行卡扫描
     * @param requestCode 由开发者指定 在onActivityResult中使用
     */
    public void startScanBankCardActivity(Context context, int requestCode) {
        if (ocrInterface == null) {
            Toast.makeText(context, "请先初始化", Toast.LENGTH_LONG).show();
        }
        if (ocrInterface != null) {
            Intent intent = new Intent(context, CloudAuthenticationScanBankCardActivity.class);
            // Same order as the ID card flow: configure the Intent, then start it for a result
            // with the caller's requestCode.
            ocrInterface.startScanBankCardActivity(intent);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 扫描身份证
     *
     * @param requestCode 请通过 onActivityResult的requestCode返回值获取
     * @param data        获取扫描到的具体值，详情请查看 {@link CloudAuthenticationOcrlibInterface#RESULT_IDCARD_SIDE}
     *                    {@link CloudAuthenticationOcrlibInterface#RESULT_IDCARD_SIDE_FRONT}
     */
    public void ScanIDCardActivityResult(int requestCode, Intent data) {
        // Does nothing silently when initOcr was never called, unlike the scan methods, which show
        // a toast.
        if (ocrInterface != null) {
            ocrInterface.ScanIDCardActivityResult(requestCode, data);
        }
    }

    /**
     * 扫描银行卡
     *
     * @param requestCode 请通过 onActivityResult的requestCode返回值获取
     * @param data        详情请查看 {@link CloudAuthenticationOcrlibInterface#RESULT_BANKCARD_NUMBER}
     *                    {@link CloudAuthenticationOcrlibInterface#RESULT_BANKCARD_BITMAP}
     *                    {@link CloudAuthenticationOcrlibInterface#RESULT_BANKCARD_BANKNAME}等参数
     */
    public void ScanBankCardActivityResult(int requestCode, Intent data) {
        if (ocrInterface != null) {
            ocrInterface.ScanBankCardActivityResult(requestCode, data);
        }
    }


// endregion

    // region 活体检测部分


    /**
     * 初始化活体检测
     */
    private void initLiveness(Context context) {
        // Called lazily from startLivenessAsync, so the face library is obtained only on the first
        // liveness request.
        faceLibInterface = FaceLibHolder.getFaceLib(context);
    }


    /**
     * 异步活体检测
     *
     * @param actionCommand 同{@link #generatingActionOrder(int)}
     * @param faceCallback  开发者实现回调函数
     * @param requestCode   相机权限请求码
     */
    public void startLivenessAsync(Context context, int width, int height, String actionCommand, FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> faceCallback, int requestCode) {
        if (faceLibInterface == null) {
            initLiveness(context);
        }
        if (null != faceLibInterface) {
            // When permission is missing, this call only requests it with requestCode and does not
            // start detection, so the caller has to start again after the grant.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Initialization with the frame size runs on every call, before the
                    // asynchronous start. Exceptions from either step are printed and swallowed,
                    // so faceCallback is not told about them from here.
                    faceLibInterface.initLiveness(width, height);
                    faceLibInterface.startLivenessAsync(context, actionCommand, faceCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, requestCode);
            }

        }
    }


    /**
     * 生成验证人脸指令
     *
     * @param count 指令数量
     */
    public String generatingActionOrder(int count) {
        // Actions are drawn without replacement, so each appears at most once. For count 2, one
        // result could be "NOD BLINK ", with a trailing space. A count of 0 or less returns an
        // empty string. A count above 4 empties the list, so nextInt gets zero and throws
        // IllegalArgumentException.
        Random random = new Random();
        ArrayList<String> types = new ArrayList<>();
        types.add("BLINK");
        types.add("MOUTH");
        types.add("NOD");
        types.add("YAW");
        StringBuilder instruction = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int index = random.nextInt(types.size());
            instruction.append(types.get(index));
            instruction.append(" ");
            types.remove(index);
        }
        return new String(instruction);
    }
}
