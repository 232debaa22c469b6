/*
 * Mutable serializable resume record whose getters turn raw values into display text: an empty
 * avatar falls back to a bundled image, and sex and job codes map to Chinese labels.
 */
package com.melrono.love.bean.my

import com.melrono.love.R
import java.io.Serializable

class ResumeBean(
    var avatar: String,
    var birthday: String,
    var create_time: Long,
    var edu: String,
    var id: String,
    var images: String,
    var introduce: String,
    var job: String,
    var phone: String,
    var qq: String,
    var real_name: String,
    var sex: String,
    var uid: String,
    var update_time: Long,
    var wx: String

):Serializable{
    fun getBirthdayString() : String {
        return birthday
    }
    fun getAvatarString() : String {
        // Fall back to the bundled default avatar resource
        if (avatar.isEmpty()){
            return "res:///${R.drawable.default_avatar}"
        }
        return avatar
    }
    fun getSexString() : String {
       if (sex.isEmpty()){
           return ""
       }
        // Codes other than "1" or "2" give an empty string, the same as empty input.
        if (sex.equals( "1")) {
            return "男"
        } else if (sex.equals( "2")) {
            return "女"
        }
        return ""
    }
    fun getJobString() : String {
        if (job.isEmpty()){
            return ""
        }
        // Every non-empty value other than "1", unknown codes included, gets the working-person
        // label.
        return if (job.equals("1")) {
            "学生党"
        } else {
            "上班族"
        }
    }
}
