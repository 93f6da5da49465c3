/*
 * Shows a centred confirm/cancel dialog built from a custom layout and reports the choice to a
 * DialogInterface listener. One instance is cached per Context, and both the instance and the
 * Context are held in static fields.
 */
package com.symetor.ecpmobilebase.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.R;

public class DialogUtil {

    private static DialogUtil instance = null;
    /**
     * Static, so the last Context passed stays referenced until another one replaces it.
     */
    private static Context context = null;

    public DialogUtil(Context context){
        this.context = context;
    }

    public static DialogUtil getInstance(Context context){
        // Compared by reference, so any different Context object replaces the cached instance.
        if(context != DialogUtil.context){
            instance = null;
            instance = new DialogUtil(context);
            DialogUtil.context = context;
        }else {
            if (instance == null) instance = new DialogUtil(context);
        }
        return instance;
    }

    /**
     * Inflates and sizes with its own context argument, not the cached one.
     */
    public void showConfirmOrCancel(Context context,String message,final DialogInterface.OnClickListener listener){

        View viewLayout = LayoutInflater.from(context).inflate(R.layout.layout_ccb_dialog, null);
        TextView tvMsg = (TextView) viewLayout.findViewById(R.id.ccb_dialog_msg);
        tvMsg.setText(message);
        final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
        dialog.setContentView(viewLayout);
        viewLayout.findViewById(R.id.ccb_dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The listener runs before dismiss, and both happen only when a listener was
                    // given.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            }
        });
        viewLayout.findViewById(R.id.ccb_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Zero offsets keep the dialog exactly where the centre gravity places it.
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        int width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        // Multiplying before dividing keeps integer precision: 1080 pixels gives 756, whereas 7 /
        // 10 alone would be 0.
        lp.width = width * 7 / 10; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }
}
