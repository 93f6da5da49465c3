/*
 * Checks the two modes of CCBPopupWindow.getIntance. With a null list it shows a weekday picker of
 * check boxes; with a list of BasicBean rows it shows a RecyclerView. Both report through the
 * shared CCBCallBack, whose values pile up in picks, so each test reads the whole list.
 */
package com.symetor.ecpmobile.ecp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.BasicBean;
import com.symetor.ecpmobile.ynt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCBPopupWindowTest {

    private final List<Object> picks = new ArrayList<>();
    private final CCBCallBack callBack = new CCBCallBack() {
        @Override
        public void callback(Object data) {
            picks.add(data);
        }
    };

    @Test
    public void weekdayPickerReturnsCheckedDaysInWeekOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null rows select the weekday picker.
        PopupWindow pop = CCBPopupWindow.getIntance(activity, null, callBack);
        // The popup is shown so that its content view is attached and isShowing can later turn
        // false.
        pop.showAsDropDown(activity.getWindow().getDecorView());
        View v = pop.getContentView();
        ((CheckBox) v.findViewById(R.id.checked_view3)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.checked_view1)).setChecked(true);
        // Codes come first, comma-joined, then a slash, then the labels, comma-joined; checking
        // boxes 1 and 3 gives MO,WE followed by their two labels.
        v.findViewById(R.id.sure).performClick();
        assertEquals(Arrays.asList((Object) "MO,WE/星期一,星期三"), picks);
        // Confirming also dismisses the popup.
        assertEquals(false, pop.isShowing());
    }

    @Test
    public void listReportsTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second row has image id 0, and the expected GONE icon shows that such a row is drawn
        // without a picture.
        List<BasicBean> rows = Arrays.asList(new BasicBean(R.drawable.remind_icon1, "吃药"), new BasicBean(0, "每天"));
        PopupWindow pop = CCBPopupWindow.getIntance(activity, rows, callBack);
        pop.showAsDropDown(activity.getWindow().getDecorView());
        // The list's setup posted to the main looper has to run before the RecyclerView is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.popup_recycler);
        // The RecyclerView creates children only after measure and layout; without this
        // getChildAt(1) would be null. A width of 480 and a height of up to 800 leave room for
        // both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View second = list.getChildAt(1);
        assertEquals("每天", ((TextView) second.findViewById(R.id.recycler_pop_value)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.recycler_pop_pic).getVisibility());
        second.findViewById(R.id.lin_recycler_popup).performClick();
        // The callback receives the tapped row's position as an Integer, 1 for the second row.
        assertEquals(Arrays.asList((Object) 1), picks);
    }
}
