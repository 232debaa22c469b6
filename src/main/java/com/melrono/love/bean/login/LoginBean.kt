/*
 * Holds login data as read-only Strings, including uid, unlike User, where uid is an Int.
 */
package com.melrono.love.bean.login

data class LoginBean(val avatar: String, val real_name: String, val nick_name: String, val rc_token: String, val token: String,
                     val age:String,val job:String,val edu:String,val uid: String, val phone: String,val is_alert:String)
