/*
 * Sends the map to postApply as a body built by JsonPostUtil.getNormalBody and returns that call's
 * result.
 */
package com.melrono.love.ui.fragment

import android.util.ArrayMap
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil

suspend fun postSignRequest(map: ArrayMap<String, Any>) =
     AppNetManage.getApi(AppNetService::class.java).postApply(JsonPostUtil.getNormalBody(map))
