/*
 * Carries editable profile fields with getters for display; birthdayString returns birthday
 * unchanged.
 */
package com.melrono.love.bean.my

import com.melrono.love.R

data class SubmitUserInfoBean(var avatar: String, var nick_name: String, var sex: String, var birthday: String, var real_name: String, var address: String) {
    val birthdayString: String
        get() = birthday

    val avatarString: String
        get() = if (avatar.isNullOrEmpty()) "res:///${R.drawable.default_avatar}" else avatar

    val sexString: String
        get() = if (sex.isNullOrEmpty() || sex == "1") "男" else "女"
}
