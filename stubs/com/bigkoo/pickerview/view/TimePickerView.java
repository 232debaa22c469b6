/*
 * Stand-in for the unserved Android-PickerView library, written from this app's callers:
 * a dialog with a date and a time picker that reports the chosen moment on submit.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The library draws its own scrolling wheels. This stub puts the platform DatePicker and
     * TimePicker in a dialog, and seconds are always zero.
     */
    public void show() {
        DatePicker date = new DatePicker(context);
        TimePicker time = new TimePicker(context);
        time.setIs24HourView(true);
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(date);
        pickers.addView(time);
        new AlertDialog.Builder(context)
                .setView(pickers)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", (d, which) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
                    chosen.set(Calendar.MILLISECOND, 0);
                    listener.onTimeSelect(chosen.getTime(), pickers);
                })
                .show();
    }
}
