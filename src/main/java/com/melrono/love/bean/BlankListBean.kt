/*
 * Declares an empty class with no fields, arguments or behavior.
 */
package com.melrono.love.bean

class BlankListBean
