/*
 * Wraps FingerprintManagerCompat for one Context. ifSupportFinger and hasFinger check for
 * fingerprint hardware and enrolled fingerprints; when a check fails, each shows a warning dialog
 * and returns false. isSafety asks KeyguardManager whether the lock screen is secured. checkFinger
 * starts an authentication whose results go to the callback field, and it runs none of the checks
 * itself. Errors and non-matching fingers show a short Toast, while success and help messages only
 * reach the base class.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.Toast;

public class FingerUtil {
    Context context;
    FingerUtil fingerUtil;
    FingerprintManagerCompat fingerprintManager;
    /**
     * Created once per object and passed to every checkFinger call; nothing in this class cancels
     * it.
     */
    CancellationSignal cancellationSignal=new CancellationSignal();
    public FingerUtil(Context context) {
        this.context = context;
        fingerprintManager = FingerprintManagerCompat.from(context);
    }
    /**
     * Lazily builds a second FingerUtil with this object's context and keeps it in the fingerUtil
     * field, so repeated calls on the same object return the same instance.
     */
    public FingerUtil getInstance() {
        if(fingerUtil==null) {
            fingerUtil=new FingerUtil(context);
        }
        return fingerUtil;
    }
    /**
     * The check result is returned at once; it does not wait for the dialog. setCancelable(false)
     * means the back key cannot close the dialog, so it stays until its only button is pressed.
     */
    public boolean ifSupportFinger() {
        if(!fingerprintManager.isHardwareDetected()) {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle("指纹解锁");
            builder.setMessage("硬件是否支持");
            builder.setIcon(android.R.drawable.stat_sys_warning);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }
    public boolean isSafety() {
        KeyguardManager keyguardManager= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }
    /**
     * Follows the same dialog-then-false pattern as ifSupportFinger, but tests for enrolled
     * fingerprints instead of hardware.
     */
    public boolean hasFinger() {
        if(!fingerprintManager.hasEnrolledFingerprints()) {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle("系统还没有设置指纹");
            builder.setMessage("请先设置系统指纹");
            builder.setIcon(android.R.drawable.stat_sys_warning);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
       return true;
    }
    public void checkFinger(){
        // No crypto object is passed, so a success only confirms a matching finger and unlocks no
        // key.
        fingerprintManager.authenticate(null,0,cancellationSignal,callback,null);
    }
    FingerprintManagerCompat.AuthenticationCallback callback=new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            // An error ends the scan, so the user must trigger checkFinger again.
            Toast.makeText(context,"采集或者认证的过程中出现了错误, 请重新操作！",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // Called for a finger that is not recognized while scanning continues, so this Toast
            // can appear several times in one session.
            Toast.makeText(context,"指纹验证失败, 请重新尝试！",Toast.LENGTH_SHORT).show();
        }
    };
}
