/*
 * Mutable pair of an Int type and a content string.
 */
package com.melrono.love.bean

class TagListBean(
    var type: Int,
    var content: String
)
