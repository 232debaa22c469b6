/*
 * A RecyclerView for message lists where the newest item is expected at adapter position 0.
 * scrollToHead moves the list there, and only when an adapter with items is set.
 */
package com.evrirex.ui_mvplibrary.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 消息列表：布局倒序，最新的数据在位置 0（显示在底部）
 */
public class MesgRecyclerView extends RecyclerView {

    public MesgRecyclerView(Context context) {
        super(context);
    }

    public MesgRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滚动到最新一条（适配器位置 0）
     */
    public void scrollToHead() {
        // The scroll is skipped when there is no adapter or the adapter is empty, so position 0 is
        // only requested when it exists.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(0);
        }
    }
}
