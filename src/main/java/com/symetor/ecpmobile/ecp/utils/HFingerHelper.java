/*
 * A process-wide singleton that authenticates a fingerprint and reports one combined result. On
 * devices that SsdkVendorCheck reports as Samsung it uses the Samsung Pass SDK; everywhere else it
 * uses FingerprintManagerCompat. The same instance is the callback for both APIs, so results from
 * either path end up in the overridden methods. Those methods forward each result to the current
 * HFingerListerner as a success flag plus a STATUS_ reason. init must supply a Context before
 * autherFingerprint, because both paths build their objects from that stored context.
 * autherFingerprintCancel drops the listener and stops both scans.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class HFingerHelper extends FingerprintManagerCompat.AuthenticationCallback implements SpassFingerprint.IdentifyListener {
    /**
     * Created eagerly and never replaced, so whatever context init stores lives as long as the
     * process.
     */
    private static HFingerHelper instance = new HFingerHelper();
    private Context context;
    /**
     * A null value means not yet computed; once set on API 23 or higher, it is reused for every
     * later call, whatever context is passed.
     */
    private Boolean isSupported = null;
    private CancellationSignal cancellationSignal;
    private SpassFingerprint print;
    private HFingerListerner listerner;

    /**
     * Reason codes given as the second listener argument; STATUS_NONE is used both with success
     * and with a plain failure.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_TIMEOUT = 1;
    public static final int STATUS_CANCEL = 2;


    private HFingerHelper(){

    }

    public static HFingerHelper getInstance(){
        return instance;
    }

    public void init(Context context){
        this.context = context;
    }

    /**
     * Below API 23 the method returns false and caches nothing. For example, a Samsung device
     * without standard hardware first stores false, then takes the Spass.isFeatureEnabled(0)
     * result. If Spass throws, the cached hardware result stays.
     */
    public boolean isFingerprintSupported(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (isSupported != null) {
            return isSupported;
        }
        isSupported = FingerprintManagerCompat.from(context).isHardwareDetected();
        if (isSupported != true && SsdkVendorCheck.isSamsungDevice()) {
            Spass spass = new Spass();
            try {
                spass.initialize(context);
                isSupported = spass.isFeatureEnabled(0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isSupported;
    }

    /**
     * Not cached, unlike isFingerprintSupported. The Samsung fallback builds a temporary
     * SpassFingerprint and any exception leaves the result false.
     */
    public static boolean hasFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        boolean has = FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        if (has == false && SsdkVendorCheck.isSamsungDevice()) {
            try {
                SpassFingerprint print = new SpassFingerprint(context);
                has = print.hasRegisteredFinger();
                print.cancelIdentify();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return has;
    }

    /**
     * The listener is stored first so that an immediate failure still reaches it. On Samsung
     * devices the SDK path is taken even when standard hardware exists. A running identify is
     * cancelled before restarting, and a start failure discards print so the next call builds a
     * fresh one.
     */
    public void autherFingerprint(HFingerListerner listerner){
        this.listerner = listerner;
        if (SsdkVendorCheck.isSamsungDevice()) {
            try {
                if (print == null) {
                    print = new SpassFingerprint(context);
                } else {
                    try {
                        print.cancelIdentify();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                print.startIdentify(this);
            } catch (Exception e) {
                e.printStackTrace();
                if (listerner != null) {
                    listerner.onFingerAuthResult(false, STATUS_NONE);
                    print = null;
                }
            }
        } else {
            // A cancelled signal cannot be reused, so a new one is made only when none exists or
            // the last one was cancelled.
            if (cancellationSignal == null || cancellationSignal.isCanceled()) {
                cancellationSignal = new CancellationSignal();
            }
            FingerprintManagerCompat.from(context).authenticate(null,0,cancellationSignal,this, HandlerHelper.getInstance().getMainThreadHandler());
        }

    }

    /**
     * Clearing the listener first means late callbacks from either API are dropped. The cancelled
     * signal then forces autherFingerprint to create a new one.
     */
    public void autherFingerprintCancel(){
        if(listerner!= null){
            listerner = null;
        }

        if(print != null){
            try {
                print.cancelIdentify();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (cancellationSignal != null && cancellationSignal.isCanceled()!= true) {
            try {
                cancellationSignal.cancel();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Errors are not forwarded, so on this path the listener hears only about matches and
     * non-matches.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if(listerner!= null){
            listerner.onFingerAuthResult(false,STATUS_NONE);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if(listerner!= null){
            listerner.onFingerAuthResult(true,STATUS_NONE);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    /**
     * These Samsung Pass progress hooks report nothing; only onFinished passes a result on.
     */
    @Override
    public void onReady() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted() {

    }

    /**
     * Any status outside the listed ones is reported as a plain failure with STATUS_NONE.
     */
    @Override
    public void onFinished(int eventStatus) {
        // Samsung Pass status codes: 8/13 cancelled, 4 timeout, 0/100 success
        if (eventStatus == 8 || eventStatus == 13) {
            if (listerner != null) listerner.onFingerAuthResult(false,STATUS_CANCEL);
        } else if (eventStatus == 4) {
            if (listerner != null) listerner.onFingerAuthResult(false,STATUS_TIMEOUT);
        } else if (eventStatus == 0 || eventStatus == 100) {
            if (listerner != null) listerner.onFingerAuthResult(true,STATUS_NONE);
        }else{
            if (listerner != null) listerner.onFingerAuthResult(false,STATUS_NONE);
        }
    }

    /**
     * isSuc is true only for a match; reson is one of the STATUS_ constants.
     */
    public interface HFingerListerner{
        void onFingerAuthResult(boolean isSuc,int reson);
    }
}
