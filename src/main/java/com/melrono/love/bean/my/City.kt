/*
 * Serializable city record holding an ID, a merged name and a name.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class City(val city_id: String, //编号
                val merger_name: String,
                val name:String

              ):Serializable
