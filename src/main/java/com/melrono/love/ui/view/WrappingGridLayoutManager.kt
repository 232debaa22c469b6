package com.melrono.love.ui.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid for a list that shows all its rows inside a scrolling parent (nested scrolling off), where
 * the RecyclerView's height is wrap_content.
 */
class WrappingGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * A scrolling parent measures with an unbounded height that still carries its own size as a
     * hint, and RecyclerView would only fill that much. Reporting 0 then makes auto-measure lay
     * out every row, so the list takes its full content height.
     */
    override fun getHeight(): Int = if (heightMode == View.MeasureSpec.UNSPECIFIED) 0 else super.getHeight()
}
