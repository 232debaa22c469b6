/*
 * Drives the app's account and page screens against the test server set up by AppTestBase. Each
 * test signs in or makes a route fail, opens a screen with Robolectric, taps its views, and then
 * checks toasts, visible views, the server's recorded calls or a fresh login. open runs a screen
 * through its whole lifecycle with the given extras. passwordWorks proves a password change by
 * logging in with the new password. waitUntil lets network replies reach the main looper before
 * each check.
 */
package com.melrono.love

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.melrono.love.ui.activity.ContentDetailsActivity
import com.melrono.love.ui.activity.SystemMsgActivity
import com.melrono.love.ui.activity.TextActivity
import com.melrono.love.ui.activity.home.GuaranteeActivity
import com.melrono.love.ui.activity.my.AccountSecurityActivity
import com.melrono.love.ui.activity.my.CancelAccountActivity
import com.melrono.love.ui.activity.my.ChangePassActivity
import com.melrono.love.ui.activity.my.ChangePhoneActivity
import com.melrono.love.ui.fragment.MsgEmptyFragment
import com.melrono.love.ui.fragment.MsgFragment
import com.melrono.love.ui.view.ResetPassWindow
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Account security, password change and reset, messages and the static pages. */
class AccountAndPagesTest : AppTestBase() {

    /**
     * The intent's target is set to type here, so callers pass only extras. With no intent given,
     * a bare Intent is used.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /**
     * Gson reads JSON numbers into a Map as Double, so the code is compared with 1.0. Any other
     * code, or a missing one, counts as a failure.
     */
    private fun passwordWorks(phone: String, password: String) =
        post("api/login/do_login", mapOf("phone" to phone, "password" to password))["code"] == 1.0

    @Test
    fun withoutTheAccountsPhoneNoPasswordCodeIsSent() {
        signIn("13800000042")
        // With getUserInfo failing, the screen never learns the phone number, so the code button
        // has to refuse with a toast.
        failRoute("api/member/getUserInfo")
        val screen = open(ChangePassActivity::class.java)
        waitUntil("user info") { "api/member/getUserInfo" in server.calls() }
        screen.findViewById<View>(R.id.tv_login_getCode)!!.performClick()
        assertEquals("注册手机号为空，请联系客服", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordChangeSendsTheCodeToTheAccountsPhoneAndChecksTheFields() {
        signIn("13800000041")
        val screen = open(ChangePassActivity::class.java)
        // The masked number shows that getUserInfo has answered: 13800000041 is displayed as
        // 138****0041.
        waitUntil("phone") { screen.findViewById<TextView>(R.id.tv_phone)!!.text.toString() == "138****0041" }
        screen.findViewById<View>(R.id.tv_login_getCode)!!.performClick()
        // signIn's own juhe_sms and sms_login are the first two recorded calls. drop(2) skips
        // them, so only a code request sent by the button counts.
        waitUntil("code") { server.lastSmsCode("13800000041") != null && "api/login/juhe_sms" in server.calls().drop(2) }
        val submit = screen.findViewById<View>(R.id.tv_submit)!!
        submit.performClick()
        // An empty field is reported by a toast of its own hint: first the code, then, once the
        // code and first password are filled, the second password.
        assertEquals(screen.findViewById<EditText>(R.id.et_code)!!.hint, ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_code)!!.setText(server.lastSmsCode("13800000041"))
        screen.findViewById<EditText>(R.id.et_pass1)!!.setText("secret1")
        submit.performClick()
        assertEquals(screen.findViewById<EditText>(R.id.et_pass2)!!.hint, ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_pass2)!!.setText("secret2")
        submit.performClick()
        assertEquals("两次密码输入不一致 请重新输入", ShadowToast.getTextOfLatestToast())
        // A mismatch must stop the screen before any change request is sent.
        assertFalse("api/member/change_password" in server.calls())

        screen.findViewById<EditText>(R.id.et_pass2)!!.setText("secret1")
        submit.performClick()
        waitUntil("changed") { screen.isFinishing }
        // Logging in with the new password proves that the server stored it.
        assertTrue(passwordWorks("13800000041", "secret1"))
    }

    @Test
    fun forgottenPasswordIsResetWithACodeOfTypeForget() {
        signIn("13800000042")
        val host = open(AccountSecurityActivity::class.java)
        val window = ResetPassWindow()
        window.show(host.supportFragmentManager, "ResetPassWindow")
        // show only commits a transaction, so the dialog's view exists once the looper has run it.
        waitUntil { window.view != null }
        val view = window.requireView()
        view.findViewById<View>(R.id.tv_login_getCode)!!.performClick()
        // A tap with an empty phone field toasts the field's hint. The count of 2 below (signIn's
        // call and this screen's call) shows that this first tap sent nothing.
        assertEquals(view.findViewById<EditText>(R.id.et_rest_pass_phone)!!.hint, ShadowToast.getTextOfLatestToast())
        view.findViewById<EditText>(R.id.et_rest_pass_phone)!!.setText("13800000042")
        view.findViewById<View>(R.id.tv_login_getCode)!!.performClick()
        waitUntil("code") { server.calls().count { it == "api/login/juhe_sms" } == 2 }
        // Idles the main looper once more before the fields are filled.
        waitUntil { true }
        view.findViewById<EditText>(R.id.et_rest_pass_code)!!.setText(server.lastSmsCode("13800000042"))
        view.findViewById<EditText>(R.id.et_rest_pass_pass1)!!.setText("newpass")
        view.findViewById<EditText>(R.id.et_rest_pass_pass2)!!.setText("other")
        view.findViewById<View>(R.id.tv_login_reset_pass)!!.performClick()
        assertEquals("两次密码输入不一致 请重新输入", ShadowToast.getTextOfLatestToast())
        view.findViewById<EditText>(R.id.et_rest_pass_pass2)!!.setText("newpass")
        view.findViewById<View>(R.id.tv_login_reset_pass)!!.performClick()
        // The dialog counts as closed whether it is null or simply not showing.
        waitUntil("reset") { "api/login/forget_pass" in server.calls() && window.dialog?.isShowing != true }
        assertTrue(passwordWorks("13800000042", "newpass"))
    }

    @Test
    fun securityHubOpensItsScreensAndThoseShowAsTheirCodeHasThem() {
        // There is no signIn here, and the hub still shows the masked number 130****0000.
        val hub = open(AccountSecurityActivity::class.java)
        assertEquals("130****0000", hub.findViewById<TextView>(R.id.tv_rest_phone)!!.text.toString())
        // Each tap's started intent is read from the application's shadow, which gives the order:
        // phone screen, password screen, cancel screen.
        val opened = listOf(R.id.ll_button1, R.id.ll_button2, R.id.ll_button3).map {
            hub.findViewById<View>(it)!!.performClick()
            shadowOf(app).nextStartedActivity!!.component!!.className
        }
        assertEquals(listOf(ChangePhoneActivity::class.java.name, ChangePassActivity::class.java.name, CancelAccountActivity::class.java.name), opened)
        val phone = open(ChangePhoneActivity::class.java)
        assertTrue(phone.findViewById<View>(R.id.tv_submit)!!.isShown)
        val cancel = open(CancelAccountActivity::class.java)
        assertTrue(cancel.findViewById<TextView>(R.id.tv_content)!!.isShown)
    }

    @Test
    fun systemNotificationsListTheirRowsUnderTheTabs() {
        val screen = open(SystemMsgActivity::class.java)
        lateinit var list: RecyclerView
        waitUntil("rows") {
            // Each poll also moves the looper clock forward by 100 ms, so the pager can create its
            // page fragments. "f0" is the tag looked up for the first page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Until the first page has a view, the condition returns false and polling continues.
            val page = screen.supportFragmentManager.findFragmentByTag("f0")?.view ?: return@waitUntil false
            list = page.findViewById(R.id.RecyclerView)!!
            list.adapter!!.itemCount == 2
        }
        assertEquals(2, screen.findViewById<ViewPager2>(R.id.viewpager2)!!.adapter!!.itemCount)
    }

    @Test
    fun messagesShowTheEmptyPageWhenLoggedOutOrOnLogout() {
        // With no session, MsgFragment holds exactly one child, the empty page.
        val msg = host(MsgFragment())
        waitUntil { true }
        assertTrue(msg.childFragmentManager.fragments.single() is MsgEmptyFragment)

        signIn()
        val msg2 = host(MsgFragment())
        waitUntil { true }
        // When signed in it adds no child, and a logout event posted on the bus then brings the
        // empty page back.
        assertTrue(msg2.childFragmentManager.fragments.isEmpty())
        EventBus.getDefault().post(BaseEventBusBean.LogInEventBusBean(BaseEventBusBean.LogInEventBusBean.type_logout))
        waitUntil { msg2.childFragmentManager.fragments.singleOrNull() is MsgEmptyFragment }
    }

    @Test
    fun staticPagesShowTheirContent() {
        // index 1 shows the first content block and hides the second. Without an index, the second
        // block shows.
        val first = open(ContentDetailsActivity::class.java, Intent().putExtra("index", 1))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.llContent1)!!.visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.llContent2)!!.visibility)
        val second = open(ContentDetailsActivity::class.java)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.llContent2)!!.visibility)
        // This only checks that the screen opens; any crash would be caught and rethrown by the
        // base class after the test.
        open(GuaranteeActivity::class.java)

        val quality = open(TextActivity::class.java, Intent().putExtra("type", TextActivity.TYPE_QUALIFICATION))
        assertEquals("企业资质", quality.findViewById<TextView>(R.id.titleTV)!!.text.toString())
        val page = open(TextActivity::class.java, Intent().putExtra("type", TextActivity.TYPE_CONTENT)
            .putExtra("title", "公告").putExtra("content", "<p>平台公告</p>"))
        assertEquals("公告", page.findViewById<TextView>(R.id.titleTV)!!.text.toString())
        // The content extra reaches the WebView's loaded data unchanged, with its HTML tags.
        assertEquals("<p>平台公告</p>", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadData.data)
    }

}
