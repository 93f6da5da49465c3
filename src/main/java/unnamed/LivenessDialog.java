/*
 * Shows a full-screen dialog whose pager has one page per parsed action, starts CameraEngine's
 * liveness run on create, and takes its callbacks. Each finished action moves the pager on one
 * page. The first frame ends the check with errCode 0 and that JPEG as the only face. Cancel ends
 * it with errCode 1 and null. The finished flag makes the callback fire at most once and ignores
 * engine events after the end.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.LinearLayout;

import com.brivono.facelib.impl.FacelibInterface;
import com.brivono.facelib.util.ViewUtil;

import standin.camera.CameraEngine;

/**
 * The liveness check: one page of LivenessPagerAdapter per requested action, moved on as each
 * action is done, then the captured face goes to the callback (errCode 0). Cancel closes it and
 * reports errCode 1 with no faces.
 */
public class LivenessDialog extends BaseConfirmDialog implements CameraEngine.LivenessListener {

    private static final String logTag = "LivenessDialog";
    /**
     * Static, so one setLevel call applies to every dialog created afterwards; it is passed to
     * runLiveness in onCreate.
     */
    private static int level = 0;

    private final int[] actions;
    private final FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> callback;
    private ViewPager pager;
    private boolean finished = false;

    public static void setLevel(int level) {
        LivenessDialog.level = level;
    }

    public LivenessDialog(Context context, String actions, FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        // Reapplies the loader's current language before the dialog's strings are loaded.
        ResourceLoader.StringLoader.setLanguage(ResourceLoader.StringLoader.language);
        // The string is trimmed before parsing; a null string throws NullPointerException here.
        this.actions = ActionParser.parseActions(actions.trim());
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildContent();
        updateButtonVisibility(false, true);
        AppUtil.log(Log.INFO, logTag, "liveness start, level " + level);
        CameraEngine.runLiveness(actions, level, this);
    }

    @Override
    protected void setupMessageView(LinearLayout parent) {
        super.setupMessageView(parent);
        parent.setBackgroundColor(Color.DKGRAY);
        pager = new ViewPager(context);
        // The page count comes from the same actions array that onActionDone indexes.
        pager.setAdapter(new LivenessPagerAdapter(actions));
        // The pager has a fixed height of 220 dp, converted to pixels for this screen.
        parent.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dipToPx(context, 220)));
    }

    @Override
    public void onActionDone(int index) {
        if (finished) {
            return;
        }
        AppUtil.log(Log.INFO, logTag, "action done: " + actions[index]);
        // The last action leaves the pager where it is, and onFrame ends the check instead.
        // Example: with 3 actions, index 0 shows page 1, and index 2 changes nothing.
        if (index + 1 < actions.length) {
            pager.setCurrentItem(index + 1, true);
        }
    }

    @Override
    public void onFrame(byte[] jpeg) {
        if (finished) {
            return;
        }
        // Set before dismiss and the callback, so later frames and a cancel are ignored.
        finished = true;
        FacelibInterface.faceInfo face = new FacelibInterface.faceInfo();
        face.img = jpeg;
        dismiss();
        // errCode 0 with a one-element array; the face has only img filled in.
        callback.onResult(0, new FacelibInterface.faceInfo[]{face});
    }

    @Override
    protected void onCancelClicked() {
        if (finished) {
            return;
        }
        finished = true;
        dismiss();
        // errCode 1 with a null array, not an empty one.
        callback.onResult(1, null);
    }
}
