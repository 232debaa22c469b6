/*
 * Loads one page of circles by sending page and limit, using the own-circle endpoint when type is
 * "2" and the general list otherwise, and passes the data to refreshData only when
 * isSuccessShowError accepts the response.
 */
package com.melrono.love.ui.fragment

import android.util.ArrayMap
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.bean.CircleBean

suspend fun CircleFragment.requestPage( pageIndex: Int, pageSize: Int) {
    val map = ArrayMap<String, Any?>()
    map["page"] = pageIndex
    map["limit"] = pageSize
    val baseResponse: AppBaseResponse<List<CircleBean>>? = handleRequest {
        if (type == "2") {//我的圈子
            AppNetManage.getApi(AppNetService::class.java).getMyCircleList(map)
        } else {
            AppNetManage.getApi(AppNetService::class.java).getCircleList(map)
        }
    }
    baseResponse?.apply {
        if (isSuccessShowError()) {
            refreshData(data)
        }
    }
}
