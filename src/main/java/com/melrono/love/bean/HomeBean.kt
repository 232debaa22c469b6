/*
 * Data holder pairing a list of BannerBean entries with a list of TaskBean entries.
 */
package com.melrono.love.bean

data class HomeBean(
    val banner: ArrayList<BannerBean>,
    val list: ArrayList<TaskBean>
)
