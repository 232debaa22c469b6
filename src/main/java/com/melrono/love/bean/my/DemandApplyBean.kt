package com.melrono.love.bean.my

import com.melrono.love.bean.User

/**
 * One bid on a demand; status 2 won, create_time in epoch seconds.
 */
class DemandApplyBean(var status: Int, var create_time: Long, var user: User)
