/*
 * Mutable holder of a type string, an Int resource id and a name.
 */
package com.melrono.love.bean

class HomeTypeListBean(
    var type: String,
    var resId: Int,
    var name: String
)
