/*
 * Holds one comment entry with its author, the replied-to user and timestamps.
 */
package com.melrono.love.bean

data class CommentItem(val circle_id: Int, val content: String, val create_time: Int, val id: Int,
                       val parent_id: Int, val reply: User, val uid: Int, val update_time: Int,
                       val user: User)
