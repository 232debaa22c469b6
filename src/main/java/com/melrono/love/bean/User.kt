/*
 * Serializable user record in which create_time is the only field that can be reassigned.
 */
package com.melrono.love.bean

import java.io.Serializable

data class User(val avatar: String, val nick_name: String, var create_time: Long, val uid : Int):Serializable
