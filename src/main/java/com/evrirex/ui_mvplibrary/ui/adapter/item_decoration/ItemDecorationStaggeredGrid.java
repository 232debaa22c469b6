/*
 * Sets spacing for a two-column staggered grid. Every item gets spacing above it. The item in span
 * 0 gets full spacing on the left and half on the right, and an item in any other span gets the
 * reverse.
 */
package com.evrirex.ui_mvplibrary.ui.adapter.item_decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 瀑布流管理器使用的的分割线
 */
public class ItemDecorationStaggeredGrid extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemDecorationStaggeredGrid(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        outRect.top = spacing;
        if (spanIndex == 0) {  // left
            outRect.left = spacing;
            // With spacing 10, each outer edge gets 10 and the columns sit 5 + 5 = 10 apart. With
            // an odd spacing, integer division drops the remainder from the gap.
            outRect.right = spacing / 2;
        } else {                //right
            outRect.right = spacing;
            outRect.left = spacing / 2;
        }
    }
}
