/*
 * Pairs a merchant_name with a uid, both as immutable strings.
 */
package com.melrono.love.bean

data class ArticleMerchant(
        val merchant_name: String,
        val uid: String
)
