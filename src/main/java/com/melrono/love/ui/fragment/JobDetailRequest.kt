/*
 * Fetches job details through the app's API service, using the given map as the request
 * parameters.
 */
package com.melrono.love.ui.fragment

import android.util.ArrayMap

import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService

 suspend fun requestJobDetail(map: ArrayMap<String, Any>) =
    AppNetManage.getApi(AppNetService::class.java).getJobDetail(map)
