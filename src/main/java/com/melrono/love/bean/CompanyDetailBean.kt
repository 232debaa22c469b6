/*
 * Carries a merchant's registration details as strings and maps its coded status and merchant type
 * to fixed display labels.
 */
package com.melrono.love.bean

data class CompanyDetailBean(
        val code: String,
        val create_time: String,
        val images: String,
        val is_del: String,
        val merchant_id: String,
        val merchant_name: String,
        val merchant_type: String,
        val range: String,
        val register_address: String,
        val register_time: String,
        val status: String,
        val uid: String,
        val update_time: String,
        val merchant_complete_name: String
) {

    /**
     * Any status other than "1" yields "未知".
     */
    fun getStatusString():String{
        if(status=="1")
            return "存续"
        return "未知"
    }

    /**
     * Only codes "1" and "2" have labels; every other code returns the same fallback label as
     * getStatusString.
     */
    fun getMerchantTypeString():String{
        if(merchant_type=="1")
            return "个体"
        if(merchant_type=="2")
            return "有限责任公司(自然人投资或控股）"
        return "未知"
    }
}
