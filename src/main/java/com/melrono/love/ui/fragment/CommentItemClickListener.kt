package com.melrono.love.ui.fragment

import com.melrono.love.bean.CircleBean
import com.melrono.love.bean.CommentItem
import com.melrono.love.ui.view.CommentListView

import kotlin.jvm.internal.Ref

class CommentItemClickListener(
    private val adapter: CircleFragment.PageAdapter,
    private val commentsDatas: List<CommentItem>, private val
    commentList: Ref.ObjectRef<CommentListView>,
    private val circle: CircleBean,
) :
    CommentListView.OnItemClickListener {
    /**
     * A position outside commentsDatas throws IndexOutOfBoundsException.
     */
    override fun onItemClick(position: Int) {
        val commentItem = commentsDatas.get(position)
        // Nothing happens when the clicked comment's id equals the logged-in user's uid.
        if (adapter.loginUser.uid != commentItem.id) {
            adapter.f.clickComment(commentList.element, circle.id, commentItem.id)
        }
    }
}
