/*
 * Handles taps on a comment in a post's comment list. It looks up the tapped comment by position
 * and passes the list, post id and comment id to the fragment's clickComment.
 */
package com.melrono.love.ui.fragment

import com.melrono.love.bean.CircleBean
import com.melrono.love.bean.CommentItem
import com.melrono.love.ui.view.CommentListView


class CommentItemClickListener(
    private val adapter: CircleFragment.PageAdapter,
    private val commentsDatas: List<CommentItem>, private val
    commentList: CommentListView,
    private val circle: CircleBean,
) :
    CommentListView.OnItemClickListener {
    override fun onItemClick(position: Int) {
        // position must be a valid index into commentsDatas, or get throws.
        val commentItem = commentsDatas.get(position)
        // Nothing happens for the logged-in user's own comment.
        if (adapter.loginUser.uid != commentItem.uid) {
            adapter.circleFragment.clickComment(commentList, circle.id, commentItem.id)
        }
    }
}
