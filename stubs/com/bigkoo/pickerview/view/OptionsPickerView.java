/*
 * Stand-in for the unserved Android-PickerView library, written from this app's callers:
 * a dialog that lists the options, starts on the selected one and reports the chosen index on
 * submit.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final CharSequence titleText;
    private final CharSequence cancelText;
    private final CharSequence submitText;
    private final boolean outSideCancelable;
    private int selected;
    private List<? extends T> items = new ArrayList<>();
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, CharSequence titleText,
                             CharSequence cancelText, CharSequence submitText, int selectOption,
                             boolean outSideCancelable) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.selected = selectOption;
        this.outSideCancelable = outSideCancelable;
    }

    public void setPicker(List<? extends T> items) {
        this.items = items;
        if (selected >= items.size()) {
            selected = 0;
        }
    }

    /**
     * The library shows scrolling wheels and labels an item that implements IPickerViewData with
     * getPickerViewText. This stub lists each item's String.valueOf in a single-choice dialog.
     */
    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setSingleChoiceItems(labels, selected, (d, which) -> selected = which)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, (d, which) -> listener.onOptionsSelect(selected, 0, 0, null))
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }
}
