/*
 * Builds every dialog through one private show method, which connects both buttons of a
 * CancelOrConfirmDialog to a single DialogInterface listener and hides the cancel button for
 * one-button dialogs. getInstance caches one object together with the context it was made for, and
 * replaces both when a different context is passed. The short showConfirmDialog uses that cached
 * context, so getInstance must first have been called with the context the dialog should appear
 * on.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.symetor.ecpmobile.ecp.view.CancelOrConfirmDialog;
import com.symetor.ecpmobile.ynt.R;

import java.util.List;

/**
 * The app's titled dialogs, one instance per context like the base DialogUtil. The buttons report
 * to the listener as DialogInterface.BUTTON_POSITIVE (-1, confirm) and BUTTON_NEGATIVE (-2,
 * cancel); the dialog closes after the listener ran.
 */
public class DialogUtil extends com.symetor.ecpmobilebase.views.DialogUtil {

    private static DialogUtil instance = null;
    /**
     * Compared by identity in getInstance, and used as the context of the two-argument
     * showConfirmDialog.
     */
    private static Context context = null;

    public DialogUtil(Context context) {
        super(context);
    }

    public static DialogUtil getInstance(Context context) {
        // An identity check: the same context object reuses the instance, and any other context
        // gets a new one.
        if (instance == null || context != DialogUtil.context) {
            instance = new DialogUtil(context);
            DialogUtil.context = context;
        }
        return instance;
    }

    /**
     * A notice with one button, on the context given to getInstance; the button only closes it.
     */
    public void showConfirmDialog(String title, String message) {
        showConfirmDialog(context, title, message, null, null);
    }

    public void showConfirmDialog(Context context, String title, String message, String confirm,
                                  final DialogInterface.OnClickListener listener) {
        // With withCancel false the cancel view is hidden after show, so the null cancel text is
        // never seen.
        show(context, title, message, null, confirm, listener, false);
    }

    public void showConfirmOrCancel(Context context, String title, String message, String cancel,
                                    String confirm, final DialogInterface.OnClickListener listener) {
        show(context, title, message, cancel, confirm, listener, true);
    }

    /**
     * The update notes are shown one per line, e.g. ["修复问题", "优化体验"] as two lines.
     */
    public void showAppUpdateDialog(Context context, String title, List<String> lines, String button,
                                    final DialogInterface.OnClickListener listener) {
        // A newline goes only between items, so a null or empty list gives an empty message and a
        // single item gives no newline.
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0) sb.append("\n");
                sb.append(lines.get(i));
            }
        }
        CancelOrConfirmDialog dialog = show(context, title, sb.toString(), null, button, listener, false);
        // Not cancelable, so the back key and taps outside do not close it; only the button does.
        dialog.setCancelable(false);
    }

    private CancelOrConfirmDialog show(Context context, String title, String message, String cancel,
                                       String confirm, final DialogInterface.OnClickListener listener,
                                       boolean withCancel) {
        final CancelOrConfirmDialog dialog = new CancelOrConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setContent(message);
        // The listener receives this same dialog as its DialogInterface argument.
        dialog.setOnCancelClickListener(cancel, new CancelOrConfirmDialog.OnCancelClickListener() {
            @Override
            public void cancelClickListener() {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        dialog.setOnConfirmClickListener(confirm,
                new CancelOrConfirmDialog.OnConfirmClickListener() {
                    @Override
                    public void confirmClickListener() {
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
        dialog.show();
        // The cancel view is looked up after show(), when the dialog's content view is in place.
        if (!withCancel) {
            dialog.findViewById(R.id.confirm_dialog_cancel).setVisibility(View.GONE);
        }
        return dialog;
    }
}
