/*
 * A GridLayoutManager with a single constructor that passes the context and span count straight to
 * the superclass.
 */
package com.evrirex.ui_mvplibrary.ui.view.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical GridLayoutManager used by the list fragments.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
