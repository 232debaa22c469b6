/*
 * Holds resume fields as mutable strings and turns some raw codes into display text. Implementing
 * Serializable allows instances to go through Java serialization.
 */
package com.melrono.love.bean.my

import com.melrono.love.R
import java.io.Serializable

class SubmitResumeBean(
        var avatar: String,
        var birthday: String,
        var edu: String,
        var id: String,
        var images: String,
        var introduce: String,
        var job: String,
        var phone: String,
        var qq: String,
        var real_name: String,
        var sex: String,
        var wx: String
): Serializable {
    val avatarString: String
        get() = if (avatar.isNullOrEmpty()) "res:///${R.drawable.default_avatar}" else avatar
    /**
     * Only "1" maps to 男, and any other non-empty value, such as "2" or "0", gives 女.
     */
    val sexString: String
        get() = if (sex.isNullOrEmpty()) ""
        else if (sex == "1") "男"
        else "女"
    val jobString:String
        // 1学生 其他上班族
        get() = if (job.isNullOrEmpty()) "" else if (job == "1") "学生党" else "上班族"

}
