/*
 * Singleton entry point of the face library: setDebug toggles file logging, initLiveness stores
 * polyLength in livenessType and passes level to LivenessDialog, and startLivenessAsync opens a
 * LivenessDialog on the main thread that reports to the given callback.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.brivono.facelib.impl.FacelibInterface;

public final class FaceLibImpl implements FacelibInterface {

    private static FaceLibImpl instance;
    private String logTag = "FaceLib";
    public static Context appContext;
    private long lastStartTime = 0;
    public static int livenessType = 0;

    private FaceLibImpl(Context context) {

    }

    @Override
    public void setDebug(boolean debug) {

        // The flag is static and shared by every FileLogger; a logger is only created while it is
        // on, so turning it on later starts logging from that point.
        FileLogger.enabled = debug;
    }

    public static FaceLibImpl getInstance(Context context) {
        appContext = context;
        if(instance == null) {
            instance = new FaceLibImpl(context);
        }
        return instance;
    }

    @Override
    public void initLiveness(int polyLength, int level) {
        AppUtil.log(Log.INFO, logTag, "initLiveness start");
        livenessType  = polyLength;
        LivenessDialog.setLevel(level);
        AppUtil.log(Log.INFO, logTag, "initLiveness end");
    }


    @Override
    public void startLivenessAsync(final Context context, final String tag, final FaceCallback<faceInfo[]> callback) {
        AppUtil.log(Log.INFO, logTag, "startLivenessAsync start");

        final long now = System.currentTimeMillis();
        // Starts within one second of the last accepted one are dropped, e.g. calls at 0 ms and
        // 800 ms open a single dialog, and the callback of the dropped call is never invoked.
        if(now - lastStartTime > 1000) {
            lastStartTime = now;

            // The dialog is built and shown on the UI thread via a post, so this method returns
            // before it appears.
            AppUtil.MainThreadRunner.runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    LivenessDialog dialog = new LivenessDialog(context, tag, callback);
                    dialog.setGravity(Gravity.CENTER);
                    dialog.show();
                }
            });

            AppUtil.log(Log.INFO, logTag, "startLivenessAsync end");
        }
    }
}
