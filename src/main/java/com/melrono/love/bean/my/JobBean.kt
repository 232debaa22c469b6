/*
 * Serializable job posting that carries its merchant and its province, city and area objects
 * alongside their IDs, and builds space-separated address text from the region names. Both text
 * builders depend on isAddress, so a missing or empty province name makes every address string
 * empty.
 */
package com.melrono.love.bean.my

import java.io.Serializable

data class JobBean(val job_id: String,
                   val job_name: String,
                   val job_price: String,
                   val merchant: Merchant,
                   val merchant_id: String, //商户ID
                   val address: String,
                   val province: Province,
                   val province_id: String, //省ID
                   val city: City,
                   val city_id: String, //市ID
                   val area: Area,
                   val area_id: String //区ID
): Serializable{

    /**
     * Appends the province, city, area and street address in that order and skips empty parts;
     * e.g. province A, empty city, area C and address X give "A C X " with a trailing space.
     */
    fun getAddressString(): String {
        if (isAddress()) {
            val buffer = StringBuffer()
            if (!province?.name.isNullOrEmpty()) {
                buffer.append(province.name + " ")
            }
            if (!city?.name.isNullOrEmpty()) {
                buffer.append(city.name + " ")
            }
            if (!area?.name.isNullOrEmpty()) {
                buffer.append(area.name + " ")
            }
            if (!address.isNullOrEmpty()) {
                buffer.append("$address ")
            }
            return buffer.toString()
        }
        return ""
    }
    /**
     * Uses the same gate and order as getAddressString but leaves out the street address.
     */
    fun getProvinceCityAreaString(): String {
        if (isAddress()) {
            val buffer = StringBuffer()
            if (!province?.name.isNullOrEmpty()) {
                buffer.append(province.name + " ")
            }
            if (!city?.name.isNullOrEmpty()) {
                buffer.append(city.name + " ")
            }
            if (!area?.name.isNullOrEmpty()) {
                buffer.append(area.name + " ")
            }
            return buffer.toString()
        }
        return ""
    }

    /**
     * Only the province name decides this; the city, area and address are not checked.
     */
    fun isAddress(): Boolean {
        if (province?.name.isNullOrEmpty()) {
            return false
        }
        return true
    }
}
