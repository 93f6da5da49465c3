/*
 * Builds one of two popup windows, chosen by whether a data list is given. With null data it shows
 * seven weekday checkboxes and, on confirm, passes a string of the checked days to the callback.
 * Otherwise it shows the list in a RecyclerView whose adapter receives the same callback. Both
 * windows fill the width, wrap their content height and are focusable and outside-touchable. The
 * window is returned without being shown, so the caller decides where to display it.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.adapter.PopupWindownAdapter;
import com.symetor.ecpmobile.ecp.bean.BasicBean;
import com.symetor.ecpmobile.ynt.R;

import java.util.List;

public class CCBPopupWindow {
    /**
     * ccbCallBack is invoked here only by the weekday picker's confirm button; in the list case it
     * is handed on to the adapter.
     */
    public static PopupWindow getIntance(Context context,  List<BasicBean> data,CCBCallBack ccbCallBack) {
        PopupWindow mPopWindow;
        if(data == null){
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.view_popup_layout2, null);
            mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setContentView(contentView);
            // An empty BitmapDrawable is set as the background, together with outside-touch and
            // focus, so that touching outside the popup dismisses it.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);
            TextView mTxtCancle = (TextView) contentView.findViewById(R.id.cancle);
            TextView  mTxtSure = (TextView) contentView.findViewById(R.id.sure);

            CheckBox box1 = (CheckBox) contentView.findViewById(R.id.checked_view1);
            CheckBox box2 = (CheckBox) contentView.findViewById(R.id.checked_view2);
            CheckBox box3 = (CheckBox) contentView.findViewById(R.id.checked_view3);

            CheckBox box4 = (CheckBox) contentView.findViewById(R.id.checked_view4);
            CheckBox box5 = (CheckBox) contentView.findViewById(R.id.checked_view5);
            CheckBox box6 = (CheckBox) contentView.findViewById(R.id.checked_view6);
            CheckBox box7 = (CheckBox) contentView.findViewById(R.id.checked_view7);

            // Cancel closes the window without calling back.
            mTxtCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                }
            });

            mTxtSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // builder collects two-letter day codes and builder2 the matching Chinese
                    // weekday names, each followed by a comma. Both follow Monday-to-Sunday order,
                    // whatever order the boxes were ticked in.
                    StringBuilder builder = new StringBuilder();
                    StringBuilder builder2 = new StringBuilder();
                    if(box1.isChecked()){
                        builder.append("MO").append(",");
                        builder2.append("星期一").append(",");
                    }
                    if(box2.isChecked()){
                        builder.append("TU").append(",");
                        builder2.append("星期二").append(",");
                    }
                    if(box3.isChecked()){
                        builder.append("WE").append(",");
                        builder2.append("星期三").append(",");
                    }
                    if(box4.isChecked()){
                        builder.append("TH").append(",");
                        builder2.append("星期四").append(",");
                    }
                    if(box5.isChecked()){
                        builder.append("FR").append(",");
                        builder2.append("星期五").append(",");
                    }
                    if(box6.isChecked()){
                        builder.append("SA").append(",");
                        builder2.append("星期六").append(",");
                    }
                    if(box7.isChecked()){
                        builder.append("SU").append(",");
                        builder2.append("星期天").append(",");
                    }
                    String value = "";
                    // The trailing commas are cut and the two lists joined with a slash; for
                    // example, Monday and Wednesday checked gives "MO,WE/星期一,星期三". With nothing
                    // checked both builders stay empty and the callback gets an empty string.
                    if(builder.toString().length() > 0){
                        value = builder.toString().substring(0,builder.toString().length() - 1);
                        value = value + "/" + builder2.toString().substring(0,builder2.toString().length() - 1);
                    }
                    ccbCallBack.callback(value);
                    mPopWindow.dismiss();
                }
            });

        }else{
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.view_popup_layout, null);
            mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setContentView(contentView);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);
            // Rows come from PopupWindownAdapter, which is given the data list and the callback;
            // this method adds no click handling of its own for this layout.
            RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.popup_recycler);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            PopupWindownAdapter mAdapter = new PopupWindownAdapter(context,data,ccbCallBack);
            mRecyclerView.setAdapter(mAdapter);
            // Nested scrolling is turned off, so the list takes no part in nested scrolling with
            // its parents.
            mRecyclerView.setNestedScrollingEnabled(false);
        }

        return mPopWindow;
    }
}
