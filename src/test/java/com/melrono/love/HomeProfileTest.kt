/*
 * Covers MainActivity's home and profile tabs and the screens they open, under Robolectric against
 * the test server. Home tests wait for the featured job request and then the AlertInWindow pop-up
 * in HomeFragment's child manager. They follow started intents through Robolectric's queue and
 * build the target screens from those intents to check what they show. Profile tests cover the
 * shown user data, editing, feedback, about, logout and account closing, checking server state
 * with direct posts under the session token.
 */
package com.melrono.love

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melrono.love.app.UserInfoManage
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.TextActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.my.AboutActivity
import com.melrono.love.ui.activity.my.FeedbackActivity
import com.melrono.love.ui.activity.my.LogInActivity
import com.melrono.love.ui.activity.my.UserInfoActivity
import com.melrono.love.ui.activity.my.UserSettingActivity
import com.melrono.love.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The jobs of MainActivity's home and profile tabs. */
class HomeProfileTest : AppTestBase() {

    /**
     * Creates, starts and resumes a fresh MainActivity on every call.
     */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The cast fails if HomeFragment is not yet added under its tag.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment

    /** Main with the featured job loaded; returns the pop-up once it shows. */
    private fun popUp(main: MainActivity): DialogFragment {
        // The detail request must have been made and the home view must exist before the pop-up is
        // looked for.
        waitUntil("featured job") { "api/index/detail" in server.calls() && home(main).view != null }
        waitUntil("pop-up") {
            // Each pass moves the looper 200 ms, so scheduled work such as showing the dialog can
            // run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            (home(main).childFragmentManager.findFragmentByTag("AlertInWindow") as DialogFragment?)?.dialog?.isShowing == true
        }
        return home(main).childFragmentManager.findFragmentByTag("AlertInWindow") as DialogFragment
    }

    /**
     * Takes the next started intent off Robolectric's queue, or null when nothing was started.
     * Each call consumes one intent.
     */
    private fun startedScreen(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Compares the intent's component class name with the given class, and the intent must have a
     * component.
     */
    private fun <T : Context> Intent.named(type: Class<T>) = assertEquals(type.name, component!!.className)

    @Test
    fun featuredJobPopUpLocksCloseForItsCountdownThenSignsUp() {
        signIn()
        val window = popUp(startMain()).requireView()
        val close = window.findViewById<TextView>(R.id.tvClose)!!
        // Close cannot be tapped while the countdown runs. After three seconds it reads 关闭 and
        // becomes clickable.
        assertFalse(close.isClickable)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("关闭", close.text.toString())
        assertTrue(close.isClickable)

        window.findViewById<View>(R.id.tv_enroll)!!.performClick()
        waitUntil("success screen") { shadowOf(app).peekNextStartedActivity() != null }
        val success = startedScreen()!!
        success.named(GetTaskSuccessActivity::class.java)
        // The success screen receives the job as a serializable bean, and its fields are checked
        // against the server's featured job.
        val job = success.getSerializableExtra("bean") as JobDetailBean
        assertEquals(1, job.is_show_wx)
        assertEquals("101", job.job_id)
        assertTrue(job.wx.isNotEmpty())
    }

    @Test
    fun withoutAFeaturedJobHomeShowsNoPopUp() {
        signIn()
        // With the detail route failing, no pop-up fragment has been added two seconds after the
        // request.
        failRoute("api/index/detail")
        val main = startMain()
        waitUntil("featured job") { "api/index/detail" in server.calls() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(home(main).childFragmentManager.findFragmentByTag("AlertInWindow"))
    }

    @Test
    fun backDuringTheCountdownClosesThePopUpAndTheCountdownEndsQuietly() {
        signIn()
        val popUp = popUp(startMain())
        // Back goes to the dialog itself. The countdown's three seconds then run out after the
        // fragment has already been removed.
        popUp.dialog!!.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(popUp.isAdded)
    }

    @Test
    fun failedSignUpLeavesThePopUpOpen() {
        val session = signIn()
        val popUp = popUp(startMain())
        // Logging out on the server invalidates the token while the app still holds it, so the
        // sign-up request fails.
        post("api/member/loginout", emptyMap<String, Any>(), session.token)
        popUp.requireView().findViewById<View>(R.id.tv_enroll)!!.performClick()
        waitUntil("apply") { server.calls().count { it == "api/member/apply" } == 1 }
        // The error dialog appears while the pop-up stays showing, and no screen is started.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertTrue(popUp.dialog!!.isShowing)
        assertNull(startedScreen())
    }

    @Test
    fun homeButtonSignsUpOnlyOnceTheJobHasLoaded() {
        signIn()
        val main = startMain()
        // Before the job has loaded, the button sends no apply request. Once popUp has waited for
        // the job, the same button signs up.
        main.findViewById<View>(R.id.tv_add_money)!!.performClick()
        assertFalse("api/member/apply" in server.calls())
        popUp(main)
        main.findViewById<View>(R.id.tv_add_money)!!.performClick()
        waitUntil("success screen") { shadowOf(app).peekNextStartedActivity() != null }
        startedScreen()!!.named(GetTaskSuccessActivity::class.java)
        assertTrue("api/member/apply" in server.calls())
    }

    @Test
    fun signUpResultCopiesTheWeChatIdOrHidesTheButton() {
        // Builds the success screen straight from a JobDetailBean with the given WeChat id and
        // show flag.
        fun result(wx: String, show: Int) = Robolectric.buildActivity(GetTaskSuccessActivity::class.java,
            Intent(app, GetTaskSuccessActivity::class.java).putExtra("bean", JobDetailBean("101", "配音", wx, show))).setup().get()
        val withWx = result("wx_teacher", 1)
        withWx.findViewById<TextView>(R.id.tv_getTask_fzwx)!!.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("wx_teacher", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // With flag 0 and an empty id, the copy button is hidden.
        assertEquals(View.GONE, result("", 0).findViewById<View>(R.id.tv_getTask_fzwx)!!.visibility)
    }

    @Test
    fun featuredVideoPlaysTheJobsVideo() {
        signIn()
        val main = startMain()
        popUp(main)
        // Tapping start loads the featured job's video path and hides the start button.
        main.findViewById<View>(R.id.ivMyVideoStart)!!.performClick()
        val video = main.findViewById<VideoView>(R.id.videoView)!!
        assertEquals("https://media.example/video/ad101.mp4", shadowOf(video).videoPath)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivMyVideoStart)!!.visibility)
    }

    @Test
    fun homeArticlesAndAgreementPagesOpenTheirPages() {
        signIn()
        val main = startMain()
        waitUntil { home(main).view != null }
        // The four article links start TextActivity with types 5 to 8, and each one loads the
        // asset content1 to content4 in turn.
        listOf(R.id.ll_content1, R.id.ll_content2, R.id.ll_content3, R.id.ll_content4).forEachIndexed { i, id ->
            main.findViewById<View>(id)!!.performClick()
            val page = startedScreen()!!
            assertEquals(5 + i, page.getIntExtra("type", 0))
            val text = Robolectric.buildActivity(TextActivity::class.java, page).setup().get()
            assertEquals("file:///android_asset/content${i + 1}.html", shadowOf(text.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.ll_button1)!!.performClick()
        about.findViewById<View>(R.id.ll_button2)!!.performClick()
        // Both about buttons are tapped before either intent is read, so the two starts are
        // queued. The set check accepts them in either order.
        val agreements = listOf(startedScreen()!!, startedScreen()!!)
        assertEquals(setOf(2, 3), agreements.map { it.getIntExtra("type", 0) }.toSet())
        agreements.forEach {
            val text = Robolectric.buildActivity(TextActivity::class.java, it).setup().get()
            // Agreement pages load a remote https page, not an asset.
            assertTrue(shadowOf(text.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://www."))
        }
    }

    @Test
    fun profileShowsTheServersNameAndPhoneAndReloadsOnEvents() {
        val session = signIn("13800000011", "张三")
        val main = startMain()
        main.findViewById<View>(R.id.tab2Button)!!.performClick()
        waitUntil("profile") { main.findViewById<TextView>(R.id.tv_name)?.text.toString() == "张三" }
        assertEquals("13800000011", main.findViewById<TextView>(R.id.tv_phone)!!.text.toString())
        // The name is changed on the server, then the refresh event is posted on the default
        // EventBus. The profile must reload and show the new name.
        post("api/member/update_info", mapOf("real_name" to "王五"), session.token)
        org.greenrobot.eventbus.EventBus.getDefault().post(com.evrirex.ui_mvplibrary.bean.BaseEventBusBean.refreshUserInfoEventBusBean())
        waitUntil("reload") { main.findViewById<TextView>(R.id.tv_name)!!.text.toString() == "王五" }
    }

    @Test
    fun editingPersonalInfoSendsThePickedValues() {
        val session = signIn("13800000012", "张三")
        val screen = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        waitUntil("user info") { screen.findViewById<EditText>(R.id.et_name)!!.text.toString() == "张三" }
        screen.findViewById<View>(R.id.tv_age)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 2 of the age dialog shows 25-29岁, yet the server stores the age as the string 3.
        // The stored value is neither the label nor the list index.
        picker.listView.performItemClick(null, 2, 2L)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !picker.isShowing }
        assertEquals("25-29岁", screen.findViewById<TextView>(R.id.tv_age)!!.text.toString())
        screen.findViewById<View>(R.id.tv_next)!!.performClick()
        waitUntil("update") { "api/member/update_info" in server.calls() }
        val info = post("api/member/getUserInfo", emptyMap<String, Any>(), session.token)["data"] as Map<*, *>
        waitUntil { true }
        assertEquals("3", info["age"])
    }

    @Test
    fun feedbackNeedsTextThenIsStoredAndTheScreenCloses() {
        signIn()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val text = screen.findViewById<EditText>(R.id.et_text)!!
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        // With empty text, the toast repeats the input's hint and no request is sent.
        assertEquals(text.hint.toString(), ShadowToast.getTextOfLatestToast())
        assertFalse("api/member/feedback" in server.calls())
        text.setText("工资什么时候结算？")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("feedback") { screen.isFinishing }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
        assertTrue("api/member/feedback" in server.calls())
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("就爱学配音兼职 V1.0.0", about.findViewById<TextView>(R.id.tv_content)!!.text.toString())
    }

    @Test
    fun logOutDropsTheSessionOnBothSidesAndOpensLogin() {
        val session = signIn()
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        // ll_button3 logs out. LogInActivity starts, the local login state becomes 0, and the old
        // token gets code 10001, which JSON parsing returns as a Double.
        settings.findViewById<View>(R.id.ll_button3)!!.performClick()
        waitUntil("logout") { shadowOf(app).peekNextStartedActivity() != null }
        startedScreen()!!.named(LogInActivity::class.java)
        assertEquals(0, UserInfoManage.getInstance().checkLoginState())
        assertEquals(10001.0, post("api/member/getUserInfo", emptyMap<String, Any>(), session.token)["code"])
    }

    @Test
    fun closingTheAccountAsksFirstThenRemovesIt() {
        val session = signIn()
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        // ll_button2 asks for confirmation first, and the negative button must send nothing.
        settings.findViewById<View>(R.id.ll_button2)!!.performClick()
        var confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !confirm.isShowing }
        assertFalse("api/member/close_account" in server.calls())

        settings.findViewById<View>(R.id.ll_button2)!!.performClick()
        confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("close account") { UserInfoManage.getInstance().checkLoginState() == 0 }
        assertEquals(10001.0, post("api/member/getUserInfo", emptyMap<String, Any>(), session.token)["code"])
        // Signing in again gives a different uid, so the account was removed rather than only
        // logged out.
        assertTrue(signIn().uid != session.uid)
    }
}
