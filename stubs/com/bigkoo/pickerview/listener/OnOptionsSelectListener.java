/*
 * Stand-in for the unserved Android-PickerView library, written from this app's callers:
 * reports the chosen option indexes.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
