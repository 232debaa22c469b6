/*
 * Shop payload bundling is_sign, sound_num, the product list and banner strings.
 */
package com.melrono.love.bean.my

import java.util.ArrayList

data class ShopBean(
    val is_sign: Int,
    val list: ArrayList<ShopListBean>,
    val sound_num: String,
    val banner: ArrayList<String>
)
