/*
 * Holds a demand's full details, including applications, join info and the posting user, and turns
 * its sex code into a display label.
 */
package com.melrono.love.bean

import com.melrono.love.bean.my.DemandApplyBean

import java.util.ArrayList

class DemandDetailBean(var demand_id: Int, var count: Int, var price: Int, var create_time: Long,
                       var type: Int, var status: Int, var apply_count: Int, val sex: String,
                       var sign: Int, var title: String, var content: String, var wx: String,
                       var phone: String, var demand_time: Long,
                       var apply: ArrayList<DemandApplyBean>, var join: JoinBean,
                       var user: User) {

    fun getSexString(): String {
        // A null or empty code gives an empty string, "1" and "2" give their labels, and any other
        // value gives the catch-all label.
        if (sex.isNullOrEmpty()) {
            return ""
        } else {
            if (sex == "1")
                return "男"
            else if (sex == "2")
                return "女"
            else
                return "不限"
        }
    }
}
