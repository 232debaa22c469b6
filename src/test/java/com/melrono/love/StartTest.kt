/*
 * Drives the app's start-up and login screens under Robolectric against the test server from
 * AppTestBase, checking which screen opens next, which calls that server records and what ends up
 * in preferences and UserInfoManage. launch starts the launcher as the home screen would,
 * agreement finds its agreement dialog by tag, and nextScreen takes the next activity the
 * application was asked to start. Robolectric removes each intent it returns from the queue, so
 * each test reads it once, at the point where it checks the screen. Tests that need a session get
 * one from signIn or by logging in through LogInActivity.
 */
package com.melrono.love

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.evrirex.other_toolslibrary.tools.PreferenceTools
import com.melrono.love.app.UserInfoManage
import com.melrono.love.bean.login.LoginBean
import com.melrono.love.net.AppNetManage
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import okhttp3.Request
import okio.Buffer
import com.melrono.love.ui.activity.LauncherActivity
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.my.LogInActivity
import com.melrono.love.ui.activity.my.SettingResumeInfoOneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start: agreement, session, SMS login, rejected sessions and exit. */
class StartTest : AppTestBase() {

    /**
     * setup() runs create, start and resume, and the tests expect the agreement dialog to be there
     * as soon as this returns.
     */
    private fun launch(): LauncherActivity = Robolectric.buildActivity(
        LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get()

    /**
     * Gives null when the dialog was never added, which is how the accepted-agreement test proves
     * a later launch skips it.
     */
    private fun agreement(activity: LauncherActivity) =
        activity.supportFragmentManager.findFragmentByTag("AgreementWindow") as DialogFragment?

    private fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The "form" extra picks what follows a login: the last login test shows that 1 starts
     * MainActivity and 0 starts nothing.
     */
    private fun openLogin(form: Int = 1): LogInActivity {
        val intent = Intent(app, LogInActivity::class.java).putExtra("form", form)
        return Robolectric.buildActivity(LogInActivity::class.java, intent).setup().get().also { waitUntil { true } }
    }

    /**
     * The non-null assertion makes a wrong id fail at the lookup rather than later at its use.
     */
    private fun Activity.text(id: Int): TextView = findViewById(id)!!

    @Test
    fun declinedAgreementClosesTheAppAndShowsAgainNextLaunch() {
        val first = launch()
        agreement(first)!!.requireView().findViewById<TextView>(R.id.txt_disagree)!!.performClick()
        assertTrue(first.isFinishing)
        // Declining stores nothing, so a fresh launch shows the dialog again.
        assertTrue(agreement(launch())!!.dialog!!.isShowing)
        assertEquals(emptyList<String>(), server.calls())
    }

    @Test
    fun acceptedAgreementSendsTheDeviceInfoAndMovesOnToLogin() {
        val activity = launch()
        agreement(activity)!!.requireView().findViewById<TextView>(R.id.txt_agree)!!.performClick()
        // Waits for the server to record the device-info call before checking what accepting the
        // agreement stored.
        waitUntil("device info") { "api/index/createDeviceInfo" in server.calls() }
        assertTrue(PreferenceTools.getInstance().readPreferences("KEY_AGREEMENT", false))
        val next = nextScreen()!!
        assertEquals(LogInActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("form", 0))
        assertTrue(activity.isFinishing)
        // The stored KEY_AGREEMENT flag makes the next launch skip the dialog.
        assertNull(agreement(launch()))
    }

    @Test
    fun storedSessionOpensMainAfterTheLaunchDelay() {
        // Setting the flag directly makes the launcher skip the dialog and go straight to the
        // stored session.
        PreferenceTools.getInstance().writePreferences("KEY_AGREEMENT", true)
        signIn()
        launch()
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(nextScreen())
        // Together with the 500 ms idle this adds up to 1100 ms, so the delay before MainActivity
        // starts is over 500 ms and no more than 1100 ms.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, nextScreen()!!.component!!.className)
    }

    @Test
    fun smsCodeNeedsAPhoneThenStartsTheCountdown() {
        val login = openLogin()
        val button = login.text(R.id.tv_login_getCode)
        button.performClick()
        // With the phone empty, the toast repeats the field's hint, and no request is sent.
        assertEquals(login.text(R.id.et_code_phone).hint, ShadowToast.getTextOfLatestToast())
        assertTrue(server.calls().isEmpty())

        login.findViewById<EditText>(R.id.et_code_phone)!!.setText("13800000002")
        button.performClick()
        assertEquals("60s", button.text.toString())
        assertFalse(button.isClickable)
        waitUntil("SMS code") { server.lastSmsCode("13800000002") != null }
        // Advances the main looper's clock, so the countdown's delayed ticks run without real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("58s", button.text.toString())
    }

    @Test
    fun loginNeedsTheAgreementAndEveryFieldThenStoresTheSession() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.et_code_phone)!!.setText("13800000003")
        login.text(R.id.tv_login_getCode).performClick()
        waitUntil("SMS code") { server.lastSmsCode("13800000003") != null }

        // The checks run in a fixed order: the agreement first, then the code, then the name. Each
        // failing one only shows a toast, as the call list at the end confirms.
        login.text(R.id.tv_login).performClick()
        assertEquals("请阅读并同意和", ShadowToast.getTextOfLatestToast())
        // Tapping this row ticks the agreement.
        login.findViewById<android.view.View>(R.id.ll_xieyi)!!.performClick()
        login.text(R.id.tv_login).performClick()
        assertEquals(login.text(R.id.et_code_code).hint, ShadowToast.getTextOfLatestToast())
        // The code is the one the server recorded for this phone.
        login.findViewById<EditText>(R.id.et_code_code)!!.setText(server.lastSmsCode("13800000003"))
        login.text(R.id.tv_login).performClick()
        assertEquals(login.text(R.id.et_code_name).hint, ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("api/login/juhe_sms"), server.calls())

        login.findViewById<EditText>(R.id.et_code_name)!!.setText("李四")
        login.text(R.id.tv_login).performClick()
        waitUntil("login") { login.isFinishing }
        // 1 means a session is stored; the rejected-session test reads 0 once it is cleared.
        assertEquals(1, UserInfoManage.getInstance().checkLoginState())
        assertEquals("13800000003", UserInfoManage.getInstance().userInfo.loginBean.phone)
        // A new account completes its profile first.
        assertEquals(SettingResumeInfoOneActivity::class.java.name, nextScreen()!!.component!!.className)
    }

    @Test
    fun loginWithACompleteProfileOpensMainOnlyWhenNothingIsBehind() {
        val bean = signIn("13800000004")
        // Filling these profile fields through the API makes the account count as complete, so
        // login does not send it to SettingResumeInfoOneActivity.
        post("api/member/update_info", mapOf("age" to "2", "edu" to "3", "job" to "1"), bean.token)
        // Runs the same login for both forms against the same account, so only form decides
        // whether a screen follows.
        for (form in listOf(1, 0)) {
            val login = openLogin(form)
            login.findViewById<EditText>(R.id.et_code_phone)!!.setText("13800000004")
            login.findViewById<EditText>(R.id.et_code_code)!!.setText(server.lastSmsCode("13800000004"))
            login.findViewById<EditText>(R.id.et_code_name)!!.setText("张三")
            login.findViewById<android.view.View>(R.id.ll_xieyi)!!.performClick()
            login.text(R.id.tv_login).performClick()
            waitUntil("login") { login.isFinishing }
            val next = nextScreen()
            if (form == 1) assertEquals(MainActivity::class.java.name, next!!.component!!.className) else assertNull(next)
        }
    }

    @Test
    fun rejectedSessionAsksToLogInAgain() {
        // A token the server never issued, so the first request from MainActivity is rejected.
        UserInfoManage.getInstance().login(Gson().fromJson("""{"token":"unknown","phone":"1","uid":"1"}""", LoginBean::class.java))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil("login dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请先登录app", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertEquals(LogInActivity::class.java.name, nextScreen()!!.component!!.className)

        // A login elsewhere ends this session: it is cleared before the dialog asks again.
        val old = signIn("13800000005")
        signIn("13800000005")
        UserInfoManage.getInstance().login(old)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Compares against the first dialog so the wait does not end on the one from the first
        // half.
        waitUntil("second dialog") { ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("用户已在其他设备登录,是否重新登录?", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(0, UserInfoManage.getInstance().checkLoginState())
    }

    @Test
    fun backOnMainExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("再按一次退出哦", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Nothing advances the clock between the two presses, so both fall inside the two-second
        // window.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun requestBodiesKeepTheirWholeNumbersWhole() {
        var sent = ""
        // A network interceptor sees the request after the application interceptors, so what it
        // captures is the body as sent.
        val client = AppNetManage.okHttpClient.newBuilder().addNetworkInterceptor { chain ->
            sent = Buffer().also { chain.request().body()!!.writeTo(it) }.readUtf8()
            chain.proceed(chain.request())
        }.build()
        client.newCall(Request.Builder().url("http://127.0.0.1:${server.port()}/api/index/circle_list")
            .post(JsonPostUtil.getNormalBody(mapOf("page" to 2))).build()).execute().close()
        // close() releases the response, whose content this test does not read.
        assertEquals("{\"page\":2}", sent)
    }
}
