/*
 * Drives both DialogUtil dialogs through one click listener that records the button code each
 * click delivers. The confirm-or-cancel dialog must show its message and cancel label, and it must
 * close on cancel. The update dialog must join its change lines with newlines, hide the cancel
 * button and report a positive click. The final list therefore proves the order: negative, then
 * positive.
 */
package com.symetor.ecpmobile.ecp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void buttonsAnswerNegativeOrPositiveAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> answers = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answers.add(which);
            }
        };
        // The arguments are title, message, cancel label, confirm label and listener, as the
        // assertions below read back.
        DialogUtil.getInstance(activity).showConfirmOrCancel(activity, "提示", "您确定退出应用?", "取消", "确定", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出应用?", ((TextView) dialog.findViewById(R.id.confirm_dialog_content)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.confirm_dialog_cancel)).getText().toString());
        // The cancel click both records BUTTON_NEGATIVE and closes the dialog.
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertEquals(false, dialog.isShowing());

        DialogUtil.getInstance(activity).showAppUpdateDialog(activity, "新版本:V2.1.0",
                Arrays.asList("修复问题", "优化体验"), "立即更新", listener);
        dialog = ShadowDialog.getLatestDialog();
        // The two list items become one text with a single newline between them and no trailing
        // newline, because the comparison is exact.
        assertEquals("修复问题\n优化体验", ((TextView) dialog.findViewById(R.id.confirm_dialog_content)).getText().toString());
        // The update dialog has only a confirm button, so cancel is GONE rather than just empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), answers);
    }
}
