/*
 * Stand-in for the unserved Android-PickerView library, written from this app's callers:
 * reports the chosen date and time.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
