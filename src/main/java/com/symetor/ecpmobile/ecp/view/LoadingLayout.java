/*
 * Loading overlay that inflates one of two layouts by type: type 0 gives an opaque white page, any
 * other value a translucent dark backdrop. The tips text replaces the layout's default only when
 * it is non-empty. The view registers itself as its own no-op click listener so that touches stop
 * at it.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

public class LoadingLayout extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private final TextView tvTips;
    /**
     * Counter managed by callers; this class only stores and returns it.
     */
    private int count = 0;
    private int type;
    private int timeout;

    public LoadingLayout(Context context, String tips, int type) {
        super(context);
        this.context = context;
        this.type = type;

        if (type == 0) {
            LayoutInflater.from(context).inflate(R.layout.loading_view_layout, this);
            this.setBackground(new ColorDrawable(0xFFFFFFFF));
        } else {
            LayoutInflater.from(context).inflate(R.layout.loading_view_layout_1, this);
            this.setBackground(new ColorDrawable(0x88222222));
        }

        tvTips = (TextView) findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
        // Consumes clicks so they don't reach views underneath
        this.setOnClickListener(this);
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setLoadingViewText(String str) {
        tvTips.setText(str);
    }

    /**
     * Appends the chosen layout's views after any existing children, picking the layout by the
     * argument rather than the stored type, and leaves the stored type unchanged.
     */
    public void inflateView(int type) {
        if (type == 0) {
            LayoutInflater.from(context).inflate(R.layout.loading_view_layout, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.loading_view_layout_1, this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
