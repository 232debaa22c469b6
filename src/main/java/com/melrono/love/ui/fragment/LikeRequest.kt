/*
 * Sends a like or unlike for a circle post. On success it shows the server message and writes the
 * adjusted count into the given text view.
 */
package com.melrono.love.ui.fragment

import android.util.ArrayMap
import android.widget.TextView

import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.other_toolslibrary.utils.ToastUtils

 suspend fun sendLike(
    circleId: Int,
    isLike: Boolean,
    count: Int,
    tvAgree: TextView
) {
    val params = ArrayMap<String, Any>()
    params["circle_id"] = circleId
    // newCount is set inside the request block: count + 1 for a like or count - 1 for an unlike,
    // so 5 becomes 6 or 4. The view only changes on success.
    var newCount = 0
    val response = handleRequest {
        if (isLike) {
            newCount = count + 1
            AppNetManage.getApi(AppNetService::class.java).likeCircle(params)
        } else {
            newCount = count - 1
            AppNetManage.getApi(AppNetService::class.java).unlikeCircle(params)
        }
    }
    response?.let {
        if (it.isSuccessShowError()) {
            ToastUtils.show(it.msg)
            tvAgree.text = newCount.toString()
            tvAgree.postInvalidate()
        }
    }

}
