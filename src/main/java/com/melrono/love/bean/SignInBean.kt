/*
 * Mutable pair of an Int type and a count string.
 */
package com.melrono.love.bean

class SignInBean(
    var type: Int,
    var count: String
)
