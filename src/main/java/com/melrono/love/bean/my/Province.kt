/*
 * Serializable place record pairing a display name with its city id.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class Province(
    val city_id: String,
    val merger_name: String,
    val name: String
): Serializable
