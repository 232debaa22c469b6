/*
 * Serializable merchant holding its ID, a RongCloud token and a nickname.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class Merchant(val id: String, //商户ID
                    val rc_token: String, //融云Token
                    val user_nickname: String //商户昵称
               ):Serializable
