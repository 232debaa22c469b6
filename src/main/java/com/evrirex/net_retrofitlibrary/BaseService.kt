/*
 * Declares Retrofit endpoints as suspend functions, each returning the response body as a String;
 * every call sends JSON Content-Type and Accept headers and takes a path segment, a query map or a
 * caller-built RequestBody.
 */
package com.evrirex.net_retrofitlibrary

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface BaseService {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("api/test1/{type}")
    suspend fun get1(@Path("type") type: String): String

    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("api/test2")
    suspend fun get2(@QueryMap params: Map<String, Any>): String

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/test3")
    suspend fun get3(@Body params: RequestBody): String

    //发送验证码
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("api/login/juhe_sms")
    suspend fun postSmsCode(@Body params: RequestBody): String
}
