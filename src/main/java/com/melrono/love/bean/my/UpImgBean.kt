/*
 * Wraps a single mutable images string with no other members.
 */
package com.melrono.love.bean.my

class UpImgBean(
        var images: String
)
