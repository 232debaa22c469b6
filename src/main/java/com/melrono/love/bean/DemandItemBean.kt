package com.melrono.love.bean

/**
 * One row of the demand list; schedule 0 is still matching, anything else won.
 */
class DemandItemBean(var demand_id: Int, var title: String, var content: String, var price: String,
                     var apply_count: Int, var count: Int, var schedule: Int, var type: Int,
                     var user: User)
