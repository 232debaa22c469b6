/*
 * Holds one circle post: its comments, like record, counts, timestamps, url and user. Only user
 * can be reassigned after construction.
 */
package com.melrono.love.bean

data class CircleBean(
        val comment: List<CommentItem>,
        val comment_count: Int,
        val cate_id: Int,
        val content: String,
        val create_time: Long,
        val id: Int,
        val like: CircleLike,
        val likes_count: Int,
        val uid: Int,
        val update_time: Long,
        val url: String,
        val audio_time:String,
        var user: User
)
