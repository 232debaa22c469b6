/*
 * Builds a vertical stack of clickable TextViews from a comment list: setDatas clears the old rows
 * and adds one per item, buildRow assembles each row's styled text, and appendName colours only
 * the names. The single listener field is read when a row is tapped, not when it is built, so a
 * listener set after setDatas still receives the clicks.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.melrono.love.bean.CommentItem

/**
 * The comments under a circle post, one row each: "昵称: 内容", or "昵称 回复 被回复昵称: 内容"
 * for a reply (parent_id != 0). Tapping a row reports its index.
 */
class CommentListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * A null or empty list leaves no rows, and every call rebuilds all rows, so the reported index
     * always matches the latest list.
     */
    fun setDatas(datas: List<CommentItem>?) {
        removeAllViews()
        datas?.forEachIndexed { index, item -> addView(buildRow(index, item)) }
    }

    private fun buildRow(index: Int, item: CommentItem): TextView {
        val text = SpannableStringBuilder()
        appendName(text, item.user.nick_name)
        // A parent_id of 0 gives a plain comment; any other value adds the reply target's name,
        // read from item.reply.
        if (item.parent_id != 0) {
            text.append(" 回复 ")
            appendName(text, item.reply.nick_name)
        }
        text.append(": ").append(item.content)
        return TextView(context).apply {
            this.text = text
            setTextColor(CONTENT_COLOR)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
            setPadding(0, padding, 0, padding)
            setOnClickListener { onItemClickListener?.onItemClick(index) }
        }
    }

    /**
     * The span covers just the appended name. For "Ann" appended after 3 characters it runs from 3
     * to 6, and EXCLUSIVE_EXCLUSIVE keeps later appends such as ": " out of the colour.
     */
    private fun appendName(text: SpannableStringBuilder, name: String) {
        val start = text.length
        text.append(name)
        text.setSpan(ForegroundColorSpan(NAME_COLOR), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private companion object {
        const val NAME_COLOR = 0xFF576B95.toInt()
        const val CONTENT_COLOR = 0xFF333333.toInt()
    }
}
