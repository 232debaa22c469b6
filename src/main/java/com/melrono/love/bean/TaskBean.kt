/*
 * Serializable job record carrying its merchant and its province, city and area objects, and
 * building space-separated location text from them. Both text builders return an empty string
 * unless isAddress() finds a non-empty province name.
 */
package com.melrono.love.bean

import com.melrono.love.bean.my.Area
import com.melrono.love.bean.my.City
import com.melrono.love.bean.my.Province
import java.io.Serializable

class TaskBean(
    var type:Int,
    val job_id: String,
    val job_name: String,
    val job_price: String,
    val merchant: Merchant,
    val merchant_id: String,
    val tags: List<String>,
    val address: String,
    val province: Province,
    val province_id: String,
    val city: City,
    val city_id: String,
    val area: Area,
    val area_id: String,
    val job_bg: String,
    val bg: String,
    val hot_tags: String
) : Serializable {
    /**
     * Appends the province, city and area names and then the address, each followed by a space,
     * and skips empty parts; e.g. province "P", empty city, area "A" and address "X" give "P A X
     * ", keeping the trailing space.
     */
    fun getAddressString(): String {
        if (isAddress()) {
            val buffer = StringBuffer()
            if (province?.name.isNullOrEmpty().not()) {
                buffer.append(province?.name + " ")
            }
            if (city?.name.isNullOrEmpty().not()) {
                buffer.append(city?.name + " ")
            }
            if (area?.name.isNullOrEmpty().not()) {
                buffer.append(area?.name + " ")
            }
            if (address.isNullOrEmpty().not()) {
                buffer.append(address + " ")
            }
            return buffer.toString()
        }
        return ""
    }

    /**
     * Works like getAddressString but leaves out the address, so the example above yields "P A ".
     */
    fun getProvinceCityAreaString(): String {
        if (isAddress()) {
            val buffer = StringBuffer()
            if (province?.name.isNullOrEmpty().not()) {
                buffer.append(province?.name + " ")
            }
            if (city?.name.isNullOrEmpty().not()) {
                buffer.append(city?.name + " ")
            }
            if (area?.name.isNullOrEmpty().not()) {
                buffer.append(area?.name + " ")
            }
            return buffer.toString()
        }
        return ""
    }

    /**
     * Checks only the province name, so a task with a city or area but no province name counts as
     * having no address.
     */
    fun isAddress(): Boolean {
        return province?.name.isNullOrEmpty().not()
    }

}
