/*
 * Checks that DialogUtil's confirm dialog shows the given message and that pressing OK calls the
 * listener.
 */
package com.symetor.ecpmobilebase.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void confirmShowsMessageAndAnswersOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at 0, so reading -1 afterwards proves the listener ran with the button value
        // DialogInterface.BUTTON_POSITIVE.
        final int[] which = {0};
        DialogUtil.getInstance(activity).showConfirmOrCancel(activity, "Call 95533?", (d, w) -> which[0] = w);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Call 95533?", ((TextView) dialog.findViewById(R.id.ccb_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.ccb_dialog_ok).performClick();
        assertEquals(-1, which[0]);
    }
}
