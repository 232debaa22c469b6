/*
 * Merchant user profile holding an avatar, a user ID and a nickname.
 */
package com.melrono.love.bean.my

data class MerchantInfoBean(val avatar: String, //头像
                            val id: String, //用户ID
                            val user_nickname: String //用户昵称
)
