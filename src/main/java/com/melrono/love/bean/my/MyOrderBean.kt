package com.melrono.love.bean.my

import com.melrono.love.bean.DemandDetailBean

/**
 * Not a data class, so equals compares identity rather than fields.
 */
class MyOrderBean(
    var id: Int, //订单编号
    var demand_id: Int, //需求编号
    var uid: Int, //申请人编号
    var status: Int, //申请状态
    var create_time: Long, //申请时间
    var demand: DemandDetailBean //需求详情
)
