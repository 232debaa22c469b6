/*
 * Mutable holder of head_img, real_name, an Int money, a count string and an Int cate_id.
 */
package com.melrono.love.bean

class RankingBean(
    var head_img: String,
    var real_name: String,
    var money: Int,
    var count: String,
    var cate_id: Int
)
