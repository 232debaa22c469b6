/*
 * Serializable data class of a merchant's id, avatar, rc_token and user_nickname, all strings.
 */
package com.melrono.love.bean

import java.io.Serializable

data class Merchant(
    val id: String,
    val avatar: String,
    val rc_token: String,
    val user_nickname: String
): Serializable
