package com.melrono.love.app

object Constant {
    /** Set once the first-run profile has been saved. */
    @JvmField
    var SHARE = false
}
