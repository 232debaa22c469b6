package com.melrono.love.app

import android.util.Log
import com.melrono.love.net.AppBaseResponse
import com.evrirex.other_toolslibrary.utils.ToastUtils
import kotlinx.coroutines.CancellationException

/**
 * Runs one service call on the caller's dispatcher and returns its response whatever its code;
 * the callers check it. Null means the request itself failed (network error or an answer that
 * could not be parsed).
 */
suspend fun <T> handleRequest(request: suspend () -> AppBaseResponse<out T>): AppBaseResponse<T>? {
    return try {
        // Unchecked but harmless: it only narrows out T to T, which erasure makes a no-op.
        @Suppress("UNCHECKED_CAST")
        request() as AppBaseResponse<T>
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("handleRequest", "request failed", e)
        ToastUtils.show("网络异常,请稍后重试")
        null
    }
}
