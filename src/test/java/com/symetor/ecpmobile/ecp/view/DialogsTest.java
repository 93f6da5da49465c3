/*
 * Covers two dialog edge cases. CancelOrConfirmDialog must close on cancel even when only a
 * confirm listener is set. The shared LoadingDialog must be released when its dismiss fails, so
 * the next getInstance builds a new one for a new activity.
 */
package com.symetor.ecpmobile.ecp.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;

import com.symetor.ecpmobile.ynt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cancelClosesADialogWithOnlyAConfirmListener() {
        CancelOrConfirmDialog dialog = new CancelOrConfirmDialog(activity);
        // No cancel listener is set, so the cancel button must fall back to closing the dialog.
        dialog.setOnConfirmClickListener("确定", () -> { });
        dialog.show();
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDismissStillFreesTheSharedLoadingDialog() {
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        dialog.show();
        // the window is gone with its activity, so the dismiss throws
        activity.getWindowManager().removeViewImmediate(dialog.getWindow().getDecorView());
        // This dismiss runs against a window that was already removed.
        dialog.dismiss();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog fresh = LoadingDialog.getInstance(next);
        // A different object proves the failed dismiss cleared the cached instance instead of
        // keeping the dialog tied to the old activity.
        assertNotSame(dialog, fresh);
        // The new instance is dismissed at the end, which leaves it not showing.
        fresh.dismiss();
    }
}
