/*
 * Fetches the type 2 advertisement, stores it in mAlertBean and sets isShow to 1 only when
 * is_alert() returns 1. It then requests the job detail for that alert's job_id and keeps it in
 * mJobDetailBean only when the response passes isSuccessShowError and has data.
 */
package com.melrono.love.ui.fragment

import android.util.ArrayMap
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CircleFragment.loadAlert(scope: CoroutineScope) {
    val baseResponse: AppBaseResponse<AlertBean>? = handleRequest {
        val map = ArrayMap<String, Any?>()
        map["type"] = 2
        AppNetManage.getApi(AppNetService::class.java).getAdvertisement(map)
    }
    baseResponse?.apply {
        // A response with null data leaves show 0 and skips the job detail request.
        mAlertBean = data ?: return
        isShow = if (mAlertBean.is_alert() == 1) 1 else 0
        // The job detail request runs as a separate coroutine on the caller's scope, so loadAlert
        // can return before mJobDetailBean is set.
        scope.launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["job_id"] = mAlertBean.job_id
            val baseResponse: AppBaseResponse<JobDetailBean>? = handleRequest {
                requestJobDetail(map)
            }
            baseResponse?.apply {
                if (isSuccessShowError()) {
                    if (data != null) {
                        mJobDetailBean = data!!
                    }
                }
            }
        }
    }
}
