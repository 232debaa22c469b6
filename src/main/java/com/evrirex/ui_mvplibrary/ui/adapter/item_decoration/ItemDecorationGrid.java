package com.evrirex.ui_mvplibrary.ui.adapter.item_decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局的等间距分割线。includeEdge 为 true 时外边缘也留 spacing。
 * Assumes every item takes one span, so an item's column is its position % spanCount.
 */
public class ItemDecorationGrid extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public ItemDecorationGrid(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no position; it keeps zero offsets.
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return;
        }
        int column = position % spanCount;
        // Each column gives up part of its width so all cells stay the same size. For example,
        // 3 columns with spacing 12 and edges get left/right 12/4, 8/8, 4/12.
        if (includeEdge) {
            // Integer division: with spacing 10 and 3 columns the cells use 13, 13 and 14 pixels.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top edge; every row's bottom gives the gap below it.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // For example, 3 columns with spacing 12 get left/right 0/8, 4/4, 8/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, every row but the first gets a top gap and no row gets a bottom one.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
