package com.melrono.love.bean

/**
 * 置顶等
 */
 data class Top(
     val id:String,
     val images:String,
     val merchant: ArticleMerchant?,
     val merchant_id:String,
     val title:String,
     val update_time:String)
