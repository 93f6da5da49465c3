/*
 * Builds one dialog per view: type flags 0 to 2 keep the date picker shown and flags 3 and 4 the
 * 24-hour time picker, each hidden when all of its flags are false.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for com.bigkoo.pickerview.TimePickerView of the Android-PickerView library (not served
 * by any registry). Only the members the app calls: a builder with the listener, the shown fields
 * (year, month, day, hour, minute, second), text size, cyclic and centred-label flags; setDate and
 * show. It is a plain dialog with a date picker and a time picker; its confirm button
 * (android.R.id.button1) hands the picked date and time to the listener.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    private TimePickerView(final Builder builder) {
        dialog = new Dialog(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(builder.context);
        timePicker = new TimePicker(builder.context);
        timePicker.setIs24HourView(true);
        boolean[] type = builder.type;
        datePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(type[3] || type[4] ? View.VISIBLE : View.GONE);
        final Button confirm = new Button(builder.context);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        confirm.setTextSize(builder.contentSize);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.clear();
                // Seconds are always 0 and type[5] is never read, whereas the library can show a
                // seconds wheel.
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(c.getTime(), v);
                }
            }
        });
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(confirm);
        dialog.setContentView(layout);
    }

    public void setDate(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private int contentSize = 15;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        /**
         * Ignored here, unlike the library, where it makes the wheels wrap around.
         */
        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
