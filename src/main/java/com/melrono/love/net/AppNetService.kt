/*
 * Declares the app's HTTP API as a Retrofit interface, and Retrofit generates the implementation
 * at runtime from the annotations. Each suspend method builds one request from its path, headers
 * and arguments, suspends until the response arrives, and returns the body parsed into
 * AppBaseResponse with the declared payload type. The Retrofit instance's converter does that
 * parsing, so the declared type decides how each payload is read. POST calls take a RequestBody
 * that the caller has already built, GET calls take a query map, and one call uploads multipart
 * parts. A non-2xx status is thrown as Retrofit's HttpException and a transport failure as an
 * IOException.
 */
package com.melrono.love.net

import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.ApplySuccessBean
import com.melrono.love.bean.ArticleBean
import com.melrono.love.bean.ArticleDetailBean
import com.melrono.love.bean.CheckUserAuthBean
import com.melrono.love.bean.CircleBean
import com.melrono.love.bean.CollectionBean
import com.melrono.love.bean.CompanyDetailBean
import com.melrono.love.bean.DemandBean
import com.melrono.love.bean.DemandDetailBean
import com.melrono.love.bean.DemandTypeBean
import com.melrono.love.bean.HomeBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.bean.RankingBean
import com.melrono.love.bean.TaskBean
import com.melrono.love.bean.TaskListRootBean
import com.melrono.love.bean.VersionBean
import com.melrono.love.bean.login.LoginBean
import com.melrono.love.bean.my.JobwxBean
import com.melrono.love.bean.my.MerchantInfoBean
import com.melrono.love.bean.my.MyOrderBean
import com.melrono.love.bean.my.OrderBean
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.bean.my.ShopBean
import com.melrono.love.bean.my.UpImgBean
import com.melrono.love.bean.my.UserInfoBean

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

/**
 * Without this, Kotlin compiles Map<String, Any?> parameters to Map<String, ? extends Object> on
 * the JVM. Retrofit rejects parameter types that contain wildcards when it first parses a method,
 * so every QueryMap method here would fail on its first call.
 */
@JvmSuppressWildcards
interface AppNetService {
    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL and
     * keeps its path prefix; adding a slash would drop that prefix. No converter touches a raw
     * RequestBody, and the Content-Type named here replaces whatever media type the caller gave
     * the body.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/login/do_login")
    suspend fun postdoLogin(@Body params: RequestBody): AppBaseResponse<LoginBean>
    /**
     * The payload is declared Any, so no bean shape is enforced and callers get only an untyped
     * result.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/login/forget_pass")
    suspend fun postForgetPass(@Body params: RequestBody): AppBaseResponse<Any>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/login/one_key_login")
    suspend fun postOneKeyLogin(@Body params: RequestBody): AppBaseResponse<LoginBean>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/login/juhe_sms")
    suspend fun postSmsCode(@Body params: RequestBody): AppBaseResponse<Any>
    /**
     * postdoLogin, postOneKeyLogin and this call all parse into LoginBean, so one code path can
     * handle the result of any of the three logins.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/login/sms_login")
    suspend fun postSmsLogin(@Body params: RequestBody): AppBaseResponse<LoginBean>
    /**
     * Each map entry becomes one query parameter from the value's toString(), so mapOf("k" to 2)
     * sends ?k=2, and an empty map adds no query. The type allows null values, but Retrofit throws
     * IllegalArgumentException on a null map or a null value. Callers must therefore drop null
     * entries before calling.
     */
    @GET("api/index/index")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getHomeData(@QueryMap params: Map<String, Any?>): AppBaseResponse<HomeBean>
    /**
     * This method adds nothing beyond the path and headers. On a GET with no body, Retrofit sends
     * the Content-Type as a plain request header.
     */
    @GET("api/index/version")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getVersion(): AppBaseResponse<VersionBean>
    @GET("api/index/detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getAdvertisement(@QueryMap params: Map<String, Any?>): AppBaseResponse<AlertBean>
    /**
     * This call, getRank and getArticle take Map<String, Any> rather than Any?, so the compiler
     * already rules out the null values that Retrofit would reject at call time.
     */
    @GET("api/index/merchant_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getMerchantInfo(@QueryMap params: Map<String, Any>):AppBaseResponse<MerchantInfoBean>
    /**
     * The payload is typed as a bare list, so the server must send an array to match; an object in
     * that place will not map to ArrayList<RankingBean>.
     */
    @GET("api/index/rank")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getRank(@QueryMap params: Map<String, Any>):AppBaseResponse<ArrayList<RankingBean>>
    @GET("api/index/article")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getArticle(@QueryMap params: Map<String, Any>): AppBaseResponse<ArticleBean>
    @GET("api/member/close_account")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getCloseAccount(): AppBaseResponse<Any>
    @GET("api/member/getUserInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getUserInfo(): AppBaseResponse<UserInfoBean>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/update_info")
    suspend fun postUpdateInfo(@Body params: RequestBody): AppBaseResponse<Any>
    @GET("api/member/loginout")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getLogOut(): AppBaseResponse<Any>

    /**
     * Retrofit builds a multipart/form-data body with its own boundary, which is why no
     * Content-Type header is set here. The three RequestBody parts take the names in their
     * annotations. The unnamed part must be a MultipartBody.Part, usually made with
     * MultipartBody.Part.createFormData, which carries its own field and file name; Retrofit
     * rejects a name on such a parameter. Parts go out in parameter order.
     */
    @Multipart
    @POST("api/member/upload")
    suspend fun postUpImg(@Part("FunName") funName: RequestBody, @Part("path") path: RequestBody
        , @Part("appfile") appfile: RequestBody, @Part file: MultipartBody.Part):AppBaseResponse<UpImgBean>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/change_password")
    suspend fun postChangePass(@Body params: RequestBody):AppBaseResponse<Any>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/feedback")
    suspend fun postFeedback(@Body params: RequestBody):AppBaseResponse<Any>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/perfect_resume")
    suspend fun postPerfectResume(@Body params: RequestBody):AppBaseResponse<Any>
    /**
     * This GET request reads the resume. postPerfectResume and postSaveResume are the calls that
     * write it.
     */
    @GET("api/member/resume")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getResume():AppBaseResponse<ResumeBean>
    @GET("api/member/collect_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getCollectList(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<CollectionBean>>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/collect_del")
    suspend fun postCollectDel(@Body params: RequestBody): AppBaseResponse<Any>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/collect_add")
    suspend fun postCollectAdd(@Body params: RequestBody): AppBaseResponse<Any>
    /**
     * This list parses into OrderBean, while getMyDemandApply parses into MyOrderBean, so the two
     * lists cannot share one item type.
     */
    @GET("api/member/apply_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getOrderList(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<OrderBean>>
    /**
     * This returns an object bean, whereas getRecommendJob and getSearch parse a bare array of
     * TaskBean. Job lists from these endpoints therefore arrive in different shapes, and each
     * caller must unwrap its own.
     */
    @GET("api/index/job_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getJobList(@QueryMap params: Map<String, Any?>): AppBaseResponse<TaskListRootBean>
    @GET("api/index/job_detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getJobDetail(@QueryMap params: Map<String, Any?>): AppBaseResponse<JobDetailBean>

    @GET("api/member/get_job_wx")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getJobwx(@QueryMap params: Map<String, Any?>): AppBaseResponse<JobwxBean>
    @GET("api/index/createDeviceInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun createDeviceInfo(@QueryMap params: Map<String, Any?>): AppBaseResponse<Any>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/redeem")
    suspend fun postRedeem(@Body params: RequestBody):AppBaseResponse<Any>
    /**
     * postApplyNoWx posts to the same path; the two differ only in the declared result,
     * ApplySuccessBean here and Boolean there. The caller must pick the one whose type matches the
     * payload it expects, or the converter cannot map it.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/apply")
    suspend fun postApply(@Body params: RequestBody):AppBaseResponse<ApplySuccessBean>
    @GET("api/index/recommend_job")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getRecommendJob(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<TaskBean>>
    @GET("api/index/search")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getSearch(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<TaskBean>>
    /**
     * Elements are String?, so null entries in the array survive parsing and callers must skip
     * them before use.
     */
    @GET("api/index/hot")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getHot():AppBaseResponse<ArrayList<String?>>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/save_resume")
    suspend fun postSaveResume(@Body params: RequestBody):AppBaseResponse<Any>
    @GET("api/member/sign")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getSign():AppBaseResponse<Any>

    @GET("api/member/set_push")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun setPush(@QueryMap params: Map<String, Any?>):AppBaseResponse<Any>

    @GET("api/index/company_detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getCompanyDetail(@QueryMap params: Map<String, Any?>):AppBaseResponse<CompanyDetailBean>
    /**
     * Retrofit parses each method on its own, so two methods may share one path. This one expects
     * the payload to be a bare boolean.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/apply")
    suspend fun postApplyNoWx(@Body params: RequestBody):AppBaseResponse<Boolean>
    @GET("api/member/my_circle")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getMyCircleList(@QueryMap params: Map<String, Any?>):AppBaseResponse<ArrayList<CircleBean>>
    @GET("api/member/check_member_auth")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun checkUserAuth():AppBaseResponse<CheckUserAuthBean>
    /**
     * This call and getMyCircleList both yield ArrayList<CircleBean>, so one item type serves both
     * lists.
     */
    @GET("api/index/circle_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getCircleList(@QueryMap params: Map<String, Any?>):AppBaseResponse<ArrayList<CircleBean>>
    /**
     * Returns a String payload rather than a bean. unlikeCircle mirrors this on the cancel path,
     * so both are parsed the same way.
     */
    @GET("api/member/like_circle")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun likeCircle(@QueryMap params: Map<String, Any?>):AppBaseResponse<String>
    @GET("api/member/cancel_like_circle")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun unlikeCircle(@QueryMap params: Map<String, Any?>):AppBaseResponse<String>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/add_circle")
    suspend fun publishCircle(@Body params: RequestBody):AppBaseResponse<Any>
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/comment_circle")
    suspend fun commentCircle(@Body params: RequestBody):AppBaseResponse<Any>
    @GET("api/index/article_detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getArticleDetail(@QueryMap params: Map<String, Any?>):AppBaseResponse<ArticleDetailBean>


    /**
     * Demand lists arrive wrapped in a DemandBean object rather than as a bare array, unlike
     * getMyDemand.
     */
    @GET("api/index/demand_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getDemandList(@QueryMap params: Map<String, Any?>):AppBaseResponse<DemandBean>


    /**
     * This call takes no arguments; the types come back as a bare array of DemandTypeBean.
     */
    @GET("api/index/get_demand_type")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getDemandType():AppBaseResponse<ArrayList<DemandTypeBean>>

    @GET("api/index/demand_detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getDemandDetail(@QueryMap params: Map<String, Any?>):AppBaseResponse<DemandDetailBean>
    /**
     * Unlike most member actions here, which POST a body, this one sends its arguments in the
     * query string. Each value is therefore sent as its toString() form.
     */
    @GET("api/member/demand_apply")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun demandApply(@QueryMap params: Map<String, Any?>):AppBaseResponse<Any>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/publish_demand")
    suspend fun publishDemand(@Body params: RequestBody):AppBaseResponse<Any>
    /**
     * Items share DemandDetailBean with getDemandDetail, so an entry in this list and a detail
     * page parse into the same type.
     */
    @GET("api/member/my_demand")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getMyDemand(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<DemandDetailBean>>
    @GET("api/member/my_demand_apply")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getMyDemandApply(@QueryMap params: Map<String, Any?>): AppBaseResponse<ArrayList<MyOrderBean>>
    /**
     * The product list arrives wrapped in a ShopBean object, not as a bare array.
     */
    @GET("api/index/product")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getShopList(@QueryMap params: Map<String, Any?>): AppBaseResponse<ShopBean>

    /**
     * The result is declared Any, so success is shown only by the call returning rather than by
     * any typed payload.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/member/member_auth")
    suspend fun userAuth(@Body params: RequestBody):AppBaseResponse<Any>
}
