/*
 * Countdown bound to one TextView that blocks clicks while it runs. Each tick shows the whole
 * seconds left on a grey background, with the first two characters in red. Finishing restores the
 * retry text, a blue background and clickability.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;

/**
 * 自定义的倒计时工具类
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates to whole seconds, e.g. 59999 ms shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        mTextView.setBackgroundColor(ECPMobileYNTAPP.getInstance().getResources().getColor(R.color.color_888888));
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // The span covers indices 0 and 1, so it colours both digits of "59". Once a single digit
        // remains, it colours that digit plus the following character.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        /**
         * public void setSpan(Object what, int start, int end, int flags) {
         * 主要是start跟end，start是起始位置,无论中英文，从0开始计算
         * end是结束位置，所以处理的文字，包含开始位置，但不包含结束位置。
         */
        mTextView.setText(spannableString);

    }

    @Override
    @SuppressLint("ResourceType")
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
        mTextView.setBackgroundColor(ECPMobileYNTAPP.getInstance().getResources().getColor(R.color.color_2fa7d8));
    }
}
