/*
 * Builds the app's single OkHttp client and Retrofit instance, plus the interceptors that shape
 * every call. Outgoing, a request passes CacheInterceptor, which picks network or cache by
 * connectivity. It then passes CommonInterceptor, which adds login headers and re-encodes POST
 * bodies and GET/DELETE queries, and then the logger. CacheInterceptor also runs as a network
 * interceptor to rewrite cache headers. Incoming, CommonInterceptor turns the body into
 * AppBaseResponse-shaped JSON and, for codes 10001 and 10002, opens a login dialog through
 * showDialog. The client and Retrofit are both created lazily.
 */
package com.melrono.love.net

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.melrono.love.app.UserInfoManage
import com.melrono.love.ui.activity.my.LogInActivity
import com.evrirex.net_retrofitlibrary.NetUtils
import com.evrirex.net_retrofitlibrary.app.NetRetrofitApplication
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.other_toolslibrary.tools.JsonTools
import com.evrirex.ui_mvplibrary.ui.activity.Builder

import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppNetManage {
    /**
     * Longest piece HttpLogger passes to a single Log.i call; longer messages are split into
     * pieces of this size.
     */
    private const val LOG_MAXLENGTH = 2000
    /**
     * Holds the login dialog currently shown; showDialog checks it so a second dialog is not
     * stacked while one is visible.
     */
    var mAlertDialog: AlertDialog? = null

    /**
     * The first call forces the lazy retrofit and, through it, okHttpClient to be built.
     */
    fun <T> getApi(service: Class<T>): T {
        return retrofit.create(service)
    }


    fun showDialog(content: String, activity: Activity) {
        // The dialog is posted to the UI thread because CommonInterceptor calls this from an
        // OkHttp worker thread.
        activity.runOnUiThread {
            if (mAlertDialog != null && mAlertDialog!!.isShowing) {
                return@runOnUiThread
            }
            mAlertDialog = Builder().setContent(content)
                .setButton2("取消")
                .setButton3("确认")
                .setDialogListener(object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Only the positive button opens the login screen; any button dismisses
                        // the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LogInActivity.startActivity(activity)
                        }
                        mAlertDialog!!.dismiss()
                    }

                }).show(activity)
        }
    }


    fun unicodeToUTF_8(src: String?): String? {
        if (src == null) {
            return null
        }
        val builder = StringBuilder()
        var i = 0
        while (i < src.length) {
            val ch = src[i]
            // end is the exclusive end of a six-character escape; checking end <= src.length first
            // keeps both src[i + 1] and the substring in range.
            val end = i + 6
            // 将 \uXXXX 形式的转义还原为字符
            if (end <= src.length && ch == '\\' && src[i + 1] == 'u') {
                val hex: String = src.substring(i + 2, end)
                try {
                    builder.append(hex.toInt(16).toChar())
                } catch (e: NumberFormatException) {
                    e.fillInStackTrace()
                }
                i += 6
            } else {
                builder.append(src[i])
                i += 1
            }
        }
        return builder.toString()
    }

    val okHttpClient: OkHttpClient by lazy {
        val cacheInterceptor =
            CacheInterceptor()
        // With isExternalCache false this is the app's internal cache directory; the httpCache
        // folder is capped at 100 MiB (1024 * 1024 * 100 bytes).
        val cache =
            Cache(File(cacheInterceptor.getCacheFile(NetRetrofitApplication.context, false), "httpCache"), 1024L * 1024 * 100)
        // Application interceptors run in the order added, so the logger sees the request after
        // CommonInterceptor's rewrite and the response before CommonInterceptor's rewrite of the
        // body.
        val instance = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(cacheInterceptor)
            .addNetworkInterceptor(cacheInterceptor)
            .addInterceptor(CommonInterceptor()) //添加公共header
            .addInterceptor(HttpLoggingInterceptor(HttpLogger()).setLevel(httpLogLevel(NetRetrofitApplication.context)))
            .build()
        // At most five requests run at once; further enqueued calls wait in the dispatcher.
        instance.dispatcher().maxRequests = 5
        instance
    }

    /**
     * Full body logging only in debuggable builds; other builds log nothing.
     */
    private fun httpLogLevel(context: Context): HttpLoggingInterceptor.Level {
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Uses the shared okHttpClient, so Gson parses bodies after CommonInterceptor's rewrite,
     * including its -300 and -200 fallbacks.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(NetRetrofitApplication.basaeUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    class CommonInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest: Request = chain.request()
            val requestBuilder: Request.Builder = originalRequest.newBuilder()
            // The mobile and token headers are added only when checkLoginState() returns
            // STATE_LOGGED_IN.
            if (UserInfoManage.getInstance().checkLoginState() == UserInfoManage.STATE_LOGGED_IN) {
                //添加公共header
                requestBuilder.addHeader(
                    "mobile", UserInfoManage.getInstance().userInfo?.loginBean?.phone
                )
                //添加公共header
                requestBuilder.addHeader(
                    "token", UserInfoManage.getInstance().userInfo?.loginBean?.token
                )
            }
            // Multipart uploads pass through untouched; only other bodies and query strings are
            // rewritten.
            if (originalRequest.body() !is MultipartBody) {
                var map: HashMap<String, Any?>? = hashMapOf<String, Any?>()
                //如果是POST请求
                if ("POST" == originalRequest.method()) {
                    val requestBuffer = Buffer()
                    // writeTo copies the body into the buffer so it can be read as text and parsed
                    // before being replaced.
                    originalRequest.body()?.writeTo(requestBuffer)
                    var charset: Charset =
                        originalRequest.body()?.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                    // An empty POST body keeps the empty map, so it is sent as the JSON object {}.
                    // Whole numbers are read as Long, so page numbers and ids are re-sent as written.
                    if (requestBuffer.size() != 0L) {
                        map = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson<HashMap<String, Any?>>(
                            requestBuffer.readString(charset),
                            object : TypeToken<HashMap<String, Any>>() {
                            }.type
                        )
                    }
                    // The rebuilt POST body always carries application/json; charset=utf-8,
                    // whatever content type the original had.
                    val body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        Gson().toJson(map)
                    )
                    requestBuilder.method(originalRequest.method(), body)
                } else if ("GET" == originalRequest.method() || "DELETE" == originalRequest.method()) {
                    val httpBuilder: HttpUrl.Builder = originalRequest.url().newBuilder()
                    val httpUrl = httpBuilder.build()

                    // queryParameter returns the decoded first value, so a name repeated in the
                    // URL keeps only its first value after the loop below.
                    for (name in httpUrl.queryParameterNames()) {
                        map?.put(name, httpUrl.queryParameter(name))
                    }

                    for (key in map?.keys?: emptyList<String>()) {
                        // All values of the key are removed, and the decoded value is re-encoded
                        // with URLEncoder (a b becomes a+b). A parameter with no value is re-added
                        // as a bare name.
                        httpBuilder.removeAllEncodedQueryParameters(key)
                        httpBuilder.addEncodedQueryParameter(
                            key,
                            if (map?.get(key) != null)
                                URLEncoder.encode(
                                    map?.get(key).toString(),
                                    "utf-8"
                                )
                            else null
                        )
                    }
                    requestBuilder.url(httpBuilder.build())
                }
            }
            var response = chain.proceed(requestBuilder.build())
            val originalBody = response.body()
            if (originalBody != null) {
                // string() consumes the body, so a new ResponseBody is built below even when the
                // text is unchanged.
                var body = originalBody.string()
                // Any non-200 status is replaced by a code -300 wrapper carrying the HTTP reason
                // phrase, so callers still receive AppBaseResponse JSON.
                if (response.code() != 200) {
                    body =
                        JsonTools.toJSON(AppBaseResponse<Any>(-300, response.message(), null))
                } else {
                    var baseResponse: AppBaseResponse<*>
                    try {
                        baseResponse =
                            JsonTools.fromJson(body, AppBaseResponse::class.java)
                        // An empty-string data field becomes null, so converters later see null
                        // instead of a string where callers may expect an object.
                        if (baseResponse.data is String && baseResponse.data.toString()
                                .isEmpty()
                        ) {
                            baseResponse.data = null
                            body = JsonTools.toJSON(baseResponse)
                        }
                    } catch (e: Exception) {
                        // Unparseable JSON is replaced by a code -200 wrapper with a parse-error
                        // message.
                        baseResponse =
                            AppBaseResponse<Any>(-200, "数据异常,解析失败", null)
                        body = JsonTools.toJSON(baseResponse)
                    }
                    // Runs on the parsed or fallback code; -200 matches neither branch, so no
                    // dialog appears for it.
                    when (baseResponse.code) {
                        10001 -> showDialog(
                            "请先登录app",
                            AppManager.getInstance().topActivity
                        )
                        10002 -> {
                            // The local session is cleared before the re-login prompt for code
                            // 10002.
                            UserInfoManage.getInstance().logOut(false)
                            showDialog(
                                "用户已在其他设备登录,是否重新登录?",
                                AppManager.getInstance().topActivity
                            )
                        }
                    }
                }
                // The original content type is kept, so only the text of the body changes.
                val newBody = ResponseBody.create(
                    originalBody.contentType(),
                    body
                )
                response = response.newBuilder().body(newBody).build()
            }
            return response
        }
    }

    /**
     * Registered both as an application and as a network interceptor, so it runs once before
     * OkHttp's cache sees the request and again on each response fetched from the network.
     */
    class CacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            //没网读缓存
            val cacheRequest: Request =
                if (NetUtils.netIsConnected(NetRetrofitApplication.context)) request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK).build() else request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE).build()
            val originalResponse: Response = chain.proceed(cacheRequest)
            return if (NetUtils.netIsConnected(NetRetrofitApplication.context)) {

                //有网存缓存
                originalResponse
                    .newBuilder() //设置缓存1小时
                    .removeHeader("Pragma") //去掉返回heard头 可访问缓存数据
                    .header("Cache-Control", "public, max-age=" + 3600) //3600
                    .build()
            } else {
                //没网从缓存拿数据
                originalResponse.newBuilder().removeHeader("Pragma")
                    .header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28
                    ) //4weeks
                    .build()
            }
        }

        /**
         * 判断缓存路径是否可用
         *
         * @param context
         * @param isExternalCache 是否使用外部缓存目录
         * @return
         */
        fun getCacheFile(context: Context, isExternalCache: Boolean): File {
            // okHttpClient passes false for isExternalCache, so that call always returns
            // context.cacheDir.
            var cacheFile: File?
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && isExternalCache) {
                // 外部存储
                cacheFile = context.externalCacheDir
                // 外部缓存目录不可用时使用包名目录
                if (cacheFile == null) {
                    cacheFile = File("/" + context.packageName)
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs()
                    }
                }
            } else {
                cacheFile = context.cacheDir
            }
            return cacheFile!!
        }
    }

    private class HttpLogger : HttpLoggingInterceptor.Logger {
        /**
         * Splits long messages into LOG_MAXLENGTH pieces. For example, a 4500-character message
         * logs [0,2000) as okHttp0, [2000,4000) as okHttp1, and the rest as okHttp.
         */
        override fun log(message: String) {
            val logLength: Int = message.length
            var index = LOG_MAXLENGTH
            var pre = 0
            var i = 0
            // The loop runs at most eleven times, so a message longer than eleven full pieces
            // (22000 characters) stops after the eleventh piece, and its tail is not logged.
            while (i <= 10) {
                if (logLength > index) {
                    Log.i(
                        "okHttp$i",
                        unicodeToUTF_8(
                            message.substring(pre, index)
                        )
                    )
                    pre = index
                    index += LOG_MAXLENGTH
                } else {
                    Log.i(
                        "okHttp",
                        unicodeToUTF_8(
                            message.substring(pre, logLength)
                        )
                    )
                    break
                }
                i++
            }
        }
    }
}
