/*
 * Shows a two-button confirm dialog whose title, content, button labels and colours are stored by
 * setters and copied into the views only in onCreate. Callers therefore set everything before
 * show(); setters called after onCreate change the fields but not the views already built. Either
 * button runs its optional callback and then dismisses the dialog.
 */
package com.symetor.ecpmobile.ecp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

/**
 * 自定义修改确认弹窗对话框
 */
public class CancelOrConfirmDialog extends Dialog{
	Context context;
	TextView titleTv;
	TextView contentTv;
	OnConfirmClickListener onConfirmClickListener;
	private String titleStr;
	/**
	 * -1 means "not set", so the layout's own colour is kept; since -1 as an ARGB int is opaque
	 * white, white cannot be applied through these colour fields.
	 */
	private int titelColor = -1;
	private String contentStr;
	private int contentColor = -1;
	private TextView cancelTv;
	private TextView confirmTv;
	private String cancelStr;
	private int cancelColor = -1;
	private String confirmStr;
	private int confirmColor = -1;
	private OnCancelClickListener onCancelClickListener;
	
	public CancelOrConfirmDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);
		initViews();
		initEvents();
	}

	private void initViews() {
		setCancelable(false);//点击屏幕返回键关闭无效
		titleTv = (TextView) findViewById(R.id.confirm_dialog_titleTv);
		contentTv = (TextView) findViewById(R.id.confirm_dialog_content);
		cancelTv = (TextView) findViewById(R.id.confirm_dialog_cancel);
		confirmTv = (TextView) findViewById(R.id.confirm_dialog_confirm);
		// Null or empty strings leave the layout's default text in place.
		if (!TextUtils.isEmpty(titleStr)) {
			titleTv.setText(titleStr);
		}
		if (titelColor != -1) {
			titleTv.setTextColor(titelColor);
		}
		if (!TextUtils.isEmpty(contentStr)) {
			contentTv.setText(contentStr);
		}
		if(contentColor != -1){
			contentTv.setTextColor(contentColor);
		}
		if(!TextUtils.isEmpty(cancelStr)){
			cancelTv.setText(cancelStr);
		}
		if (cancelColor != -1) {
			cancelTv.setTextColor(cancelColor);
		}
		if(!TextUtils.isEmpty(confirmStr)){
			confirmTv.setText(confirmStr);
		}
		if (confirmColor != -1) {
			confirmTv.setTextColor(confirmColor);
		}
	}
		public void setTitle(String title){
			titleStr = title;
		}
		public void setContent(String content) {
			contentStr = content;
		}
		public void setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
		}
		public void setConfirmColor(int confirmColor) {
			this.confirmColor = confirmColor;
		}

	private void initEvents() {
		cancelTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (onCancelClickListener != null) {
					onCancelClickListener.cancelClickListener();
				}
				// Dismisses after the callback, so the callback runs while the dialog is still
				// showing; with no listener the button just closes the dialog.
				CancelOrConfirmDialog.this.dismiss();
			}
		});
		confirmTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(onConfirmClickListener != null){
					onConfirmClickListener.confirmClickListener();
				}
				// Same order as cancel: the callback first, then dismiss.
				CancelOrConfirmDialog.this.dismiss();
			}
		});
	}
	
	//设置取消点击事件
	public void setOnCancelClickListener(String cancel, OnCancelClickListener cancelClickListener){
		// An empty label keeps the earlier or default label, but the listener is replaced even
		// when it is null.
		if(!TextUtils.isEmpty(cancel)){
			cancelStr = cancel;
		}
		onCancelClickListener = cancelClickListener;
	}
	//设置确认点击事件
	public void setOnConfirmClickListener(String confirm, OnConfirmClickListener confirmClickListener){
		if(!TextUtils.isEmpty(confirm)){
			confirmStr = confirm;
		}
		onConfirmClickListener = confirmClickListener;
	}
	public interface OnCancelClickListener{
		public void cancelClickListener();
	}
	public interface OnConfirmClickListener{
		public void confirmClickListener();
	}
}
