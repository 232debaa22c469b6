/*
 * Wraps each API reply as a code, an optional message and optional data. Code 1 counts as success,
 * and the isSuccessShow variants toast msg under their condition before returning that result.
 */
package com.melrono.love.net

import com.evrirex.other_toolslibrary.utils.ToastUtils

data class AppBaseResponse<T>
(
        val code: Int,
        val msg: String?,
        var data: T?
) {
    /**
     * 是否请求成功
     */
    public fun isSuccess(): Boolean {
        return code == 1
    }

    /**
     * 是否请求成功,显示全部信息 不显示登录问题
     */
    fun isSuccessShowAll(): Boolean {
        if (isShowMsg()) {
            ToastUtils.show(msg)
        }
        return isSuccess()
    }

    /**
     * 是否请求成功,只显示错误信息 不显示登录问题
     */
    fun isSuccessShowError(): Boolean {
        if (!isSuccess() && isShowMsg()) {
            ToastUtils.show(msg)
        }
        return isSuccess()
    }

    /**
     * 是否请求成功,只显示成功信息 不显示登录问题
     */
    fun isSuccessShowSuccess(): Boolean {
        if (isSuccess() && isShowMsg()) {
            ToastUtils.show(msg)
        }
        return isSuccess()
    }

    /**
     * 是否需要主动显示信息 过滤 登录异常问题
     */
    fun isShowMsg(): Boolean {
        // Codes 10001 and 10002 are left out because CommonInterceptor already answers them with a
        // login dialog, so no toast repeats it.
        return (code != 10001)
                && (code != 10002)
    }
}
