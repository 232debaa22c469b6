/*
 * Serializable shop item; every field, price and order_count included, is a String, so arithmetic
 * needs parsing.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class ShopListBean(
    val create_time: String,
    val detail: String,
    val id: String,
    val images: String,
    val is_del: String,
    val order_count: String,
    val price: String,
    val title: String,
    val update_time: String
):Serializable
