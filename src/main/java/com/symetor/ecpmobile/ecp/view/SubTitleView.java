/*
 * Title bar with a title, an optional hint text and an image, configured from the XML attributes
 * title, hint and imgOnly. The constructor reads the attributes before inflating view_sub_title,
 * then init fills the views. Without a hint, the hint is hidden and the image is shown only when
 * imgOnly is true. Clicks on the hint or image are forwarded to the single listener set through
 * setOnClickListener, with this view as the source.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

public class SubTitleView extends RelativeLayout implements View.OnClickListener {

    private OnClickListener listener;
    private ImageView img;
    private TextView tvHint;
    private TextView tvTitle;

    public SubTitleView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SubTitleView);

        // These fields are declared further down but assigned here, before init reads them.
        title = array.getString(R.styleable.SubTitleView_title);
        hint = array.getString(R.styleable.SubTitleView_hint);
        imgOnly = array.getBoolean(R.styleable.SubTitleView_imgOnly,false);
        array.recycle();

        if (this.getBackground()==null){
            this.setBackgroundColor(getResources().getColor(defaultBackgroundColor));
        }

        LayoutInflater.from(context).inflate(R.layout.view_sub_title, this);
        init();
    }

    private int defaultBackgroundColor = R.color.color_ffffff;
    private float defaultHeight = 44F;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // When the parent doesn't fix the height, it is forced to exactly 44dp (at density 2.0
        // that is 88px). Children are measured against the forced spec before super measures again
        // with it.
        if (heightMode != MeasureSpec.EXACTLY) {
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultHeight, getResources().getDisplayMetrics());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);

            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(){
        tvTitle = findViewById(R.id.sub_title_text);
        tvHint = findViewById(R.id.sub_title_hint);
        img = findViewById(R.id.sub_title_img);

        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(hint)){
            tvHint.setText(hint);
        }else{
            img.setVisibility(imgOnly?VISIBLE:GONE);
            tvHint.setVisibility(GONE);
        }

        tvHint.setOnClickListener(this);
        img.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        if (listener!=null && (v == img||v == tvHint)) {
            listener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // A null listener is ignored, so an existing listener can't be cleared this way.
        if (l!=null){
            this.listener = l;
        }
    }

    private String title;
    private String  hint;
    private boolean imgOnly;

}
