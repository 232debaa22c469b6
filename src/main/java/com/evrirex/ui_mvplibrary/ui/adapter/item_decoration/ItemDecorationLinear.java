package com.evrirex.ui_mvplibrary.ui.adapter.item_decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The orientation values are compared with the LinearLayoutManager HORIZONTAL and VERTICAL
 * constants; any other value leaves every offset at zero.
 */
public class ItemDecorationLinear extends RecyclerView.ItemDecoration {

    private int spacing;

    //列表方向 0:水平布局 1:竖直布局
    private int orientation;

    //边界上的item是否有偏移量
    private boolean includeEdge;

    public ItemDecorationLinear(int orientation, int spacing, boolean includeEdge) {
        this.orientation = orientation;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This position can be NO_POSITION (-1) for a view being removed, which then counts as
        // "not first".
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (orientation == LinearLayoutManager.HORIZONTAL) {//水平布局
            // Without edges, only the gaps between items are set, so the first item gets no
            // leading offset.
            if (!includeEdge) {
                if (itemPosition != 0) {
                    outRect.left = spacing;
                }
            } else {
                // With edges, every item gets a leading, top and bottom offset and only the last one
                // also gets the trailing offset. For example, spacing 10 with 3 items gives 10 before
                // each item and 10 after the last.
                outRect.left = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
                if (itemPosition == itemCount - 1) {
                    outRect.right = spacing;
                }
            }
        } else if (orientation == LinearLayoutManager.VERTICAL) {//竖直布局
            if (!includeEdge) {
                if (itemPosition != 0) {
                    outRect.top = spacing;
                }
            } else {
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                if (itemPosition == itemCount - 1) {
                    outRect.bottom = spacing;
                }
            }
        }
    }
}
