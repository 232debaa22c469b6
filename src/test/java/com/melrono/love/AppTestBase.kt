package com.melrono.love

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import android.os.Looper
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.google.gson.Gson
import com.melrono.love.app.UserInfoManage
import com.melrono.love.bean.login.LoginBean
import com.melrono.love.net.AppNetManage
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the app under Robolectric against the stand-in backend, which listens where the app's
 * base_url setting points and starts each test from its seed data.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {

    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // Listens on base_url's port, so the app's own requests reach this server unchanged.
        server = StubServer.start(Uri.parse(app.getString(R.string.base_url)).port)
        // Back to seed data, whatever an earlier test changed.
        server.reset()
        // The app keeps its one login dialog in a static field, which outlives a test's activities.
        AppNetManage.mAlertDialog = null
        // Robolectric has none of Fresco's native libraries: images go through Java memory and decoders.
        Fresco.shutDown()
        // Shut down and set up again in every test, so each starts with a fresh image pipeline.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build())
    }

    private val crashes = mutableListOf<Throwable>()

    /** An exception that reaches the main thread's handler, as one from a coroutine does, would crash the app. */
    @Before
    fun catchCrashes() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }

    /**
     * Rethrows the first crash collected, failing the test that caused it.
     */
    @After
    fun noCrashes() = crashes.firstOrNull()?.let { throw it } ?: Unit

    /**
     * Robolectric leaves a test's screens alive; their EventBus subscriptions would answer the
     * next test's login events with requests of their own.
     */
    @After
    fun unsubscribeScreens() {
        val bus = EventBus.getDefault()
        // EventBus keeps its registered subscribers as this map's keys. They are copied with
        // toList because unregister removes them from the map.
        val field = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (field.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    /**
     * Logs in on the stand-in server as the app does (SMS code, then sms_login) and stores the
     * session the way the login screen's success does.
     */
    fun signIn(phone: String = "13800000001", name: String = "张三"): LoginBean {
        // Asks for a login code first, so lastSmsCode has one for this phone.
        post("api/login/juhe_sms", mapOf("phone" to phone, "type" to "login"))
        val answer = post("api/login/sms_login", mapOf("phone" to phone, "code" to server.lastSmsCode(phone), "real_name" to name))
        // answer is a Gson Map, and passing it back through a JSON tree gives the typed bean.
        val bean = Gson().fromJson(Gson().toJsonTree(answer["data"]), LoginBean::class.java)
        // Stores the session without any screen, so no login navigation runs.
        UserInfoManage.getInstance().login(bean)
        return bean
    }

    /**
     * Routes replaced by failRoute, keyed by path, with the routes they replaced.
     */
    private val replacedRoutes = mutableMapOf<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    private fun routes() = StubServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(server) as MutableMap<String, Any?>

    /** Until the test ends, the stand-in answers this path with a failure without data. */
    fun failRoute(path: String) {
        // Route is an interface, so a dynamic proxy can stand for it, and every method of the
        // proxy throws.
        val route = Class.forName("stubserver.StubServer\$Route")
        // put returns the route it replaced, which restoreRoutes puts back.
        replacedRoutes[path] = routes().put(path, Proxy.newProxyInstance(route.classLoader, arrayOf(route)) { _, _, _ -> throw IllegalStateException("$path fails") })
    }

    @After
    fun restoreRoutes() = routes().putAll(replacedRoutes)

    /** One call to the stand-in server, as a test's own client. */
    fun post(path: String, body: Map<String, Any?>, token: String? = null): Map<*, *> {
        // Local address and the server's actual port. path has no leading slash.
        val connection = URL("http://127.0.0.1:${server.port()}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The token header is sent only when one is given.
        token?.let { connection.setRequestProperty("token", it) }
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        // An answer outside 2xx throws from inputStream. Numbers in the Map come back as Double.
        return connection.inputStream.use { Gson().fromJson(it.reader(), Map::class.java) }
    }

    /** Runs the main looper until the condition holds, while the requests go over the network. */
    fun waitUntil(what: String = "condition", timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // Real time, since answers come over a socket while the looper clock stands still.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // idle runs only what is due now. Delayed posts wait until the clock moves.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Gives the server thread time between polls.
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for half a second of real time and a second of its clock, so that what a tap starts is answered and handled. */
    fun settle() = repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }

    /** A screen of one container, as the app's tab screens give their fragments. */
    class Host : BaseActivity() {
        /**
         * Layout id 0, because setContentView supplies the one container.
         */
        override fun getLayoutId() = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    lateinit var hosted: ActivityController<Host>

    /** Shows the fragment in a new Host, added while the host is created, and returns it. */
    fun <T : Fragment> host(fragment: T): T {
        // Only created here, so the fragment is added before start and follows the activity
        // through the rest of its lifecycle.
        hosted = Robolectric.buildActivity(Host::class.java).create()
        hosted.get().supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        // postCreate(null) means there is no saved state.
        hosted.start().postCreate(null).resume().visible()
        return fragment
    }

    companion object {
        const val CONTAINER = 0x0f00_0001
    }
}
