/*
 * Pairs a merchant with a wx string; this class is not Serializable.
 */
package com.melrono.love.bean.my

data class JobwxBean(
    val merchant: Merchant,
    val wx: String
)
