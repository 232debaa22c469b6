/*
 * Links a like record to a circle_id and uid; only status is mutable.
 */
package com.melrono.love.bean

data class CircleLike(
        val id: Int,
        val circle_id: Int,
        val uid: Int,
        var status:Int
)
