/*
 * Read-only user profile that keeps counts as strings and is_push as an Int. Its getters turn the
 * raw avatar and sex values into display text.
 */
package com.melrono.love.bean.my

import com.melrono.love.R

/**
 * As a data class, equals, hashCode and copy use only the constructor properties; the getters
 * below are recomputed on each access.
 */
data class UserInfoBean(
        val avatar: String,
        val birthday: String,
        val nick_name: String,
        val phone: String,
        val real_name: String,
        val score: String,
        val sex: String,
        val uid: String,
        val address: String,
        val registered_count: String,
        val all_count: String,
        val end_count: String,
        val admission_count: String,
        val is_push: Int,
        val edu: String,
        val job: String,
        val age: String) {
    val birthdayString: String
        get() = birthday

    val avatarString: String
        get() = if (avatar.isNullOrEmpty()) "res:///${R.drawable.default_avatar}" else avatar
    val sexString:String
        get() = when {
            sex.isNullOrEmpty() -> ""
            sex == "1" -> "男"
            sex == "2" -> "女"
            else -> ""
        }
}
