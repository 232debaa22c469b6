package com.melrono.love

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.ResumeInfoActivity
import com.melrono.love.ui.activity.my.SettingResumeInfoActivity
import com.melrono.love.ui.activity.my.SettingResumeInfoOneActivity
import com.melrono.love.ui.activity.my.UserIntroduceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Profile completion, the basic and quick resumes, and the self-description. */
class ResumeTest : AppTestBase() {

    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    private fun resume(token: String) = post("api/member/resume", emptyMap<String, Any>(), token)["data"] as Map<*, *>

    /** Picks the age in the picker the birthday field opens. */
    private fun pickAge(screen: android.app.Activity, index: Int) {
        screen.findViewById<View>(R.id.tv_birthday)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.listView.performItemClick(null, index, index.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !picker.isShowing }
    }

    @Test
    fun completingTheProfileSendsTheChosenGroupsAndOpensMain() {
        val session = signIn()
        val screen = open(SettingResumeInfoOneActivity::class.java, Intent().putExtra("form", 1))
        waitUntil { true }
        val ages = screen.findViewById<RecyclerView>(R.id.rec_list)!!
        val row = ages.adapter!!.onCreateViewHolder(ages, 0).also { ages.adapter!!.onBindViewHolder(it, 2) }
        row.itemView.performClick()
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("main") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)
        val info = post("api/member/getUserInfo", emptyMap<String, Any>(), session.token)["data"] as Map<*, *>
        assertEquals(listOf("3", "1", "1"), listOf(info["age"], info["edu"], info["job"]))
    }

    @Test
    fun basicResumeNeedsSexAgeAndNameThenIsSaved() {
        val session = signIn()
        val intent = Intent().putExtra("form", 1).putExtra("job_cate_id", "1")
        val screen = open(SettingResumeInfoActivity::class.java, intent)
        waitUntil("resume") { "api/member/resume" in server.calls() }
        val submit = screen.findViewById<View>(R.id.tv_submit)!!
        submit.performClick()
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.tv_userSexNv)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        submit.performClick()
        assertEquals(screen.findViewById<TextView>(R.id.tv_birthday)!!.hint.toString(), ShadowToast.getTextOfLatestToast())
        pickAge(screen, 5)
        submit.performClick()
        assertEquals(screen.findViewById<EditText>(R.id.et_userName)!!.hint.toString(), ShadowToast.getTextOfLatestToast())
        assertFalse("api/member/save_resume" in server.calls())

        screen.findViewById<EditText>(R.id.et_userName)!!.setText("李四")
        submit.performClick()
        waitUntil("saved") { screen.isFinishing }
        assertEquals(listOf("2", "25", "李四"), resume(session.token).let { listOf(it["sex"], it["birthday"], it["real_name"]) })
    }

    @Test
    fun quickResumeSendsNothingUntilFilledThenSignsUp() {
        val session = signIn()
        val screen = open(ResumeInfoActivity::class.java, Intent().putExtra("bean", JobDetailBean("102", "修图", "", 0)))
        waitUntil("resume") { "api/member/resume" in server.calls() }
        waitUntil { true }
        screen.findViewById<EditText>(R.id.et_userName)!!.setText("")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil { true }
        assertFalse("api/member/save_resume" in server.calls())
        // Taps within a second of the last one are ignored.
        Thread.sleep(1100)

        screen.findViewById<View>(R.id.tv_userSexNan)!!.performClick()
        pickAge(screen, 3)
        screen.findViewById<EditText>(R.id.et_userName)!!.setText("王五")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()

        waitUntil("sign-up") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(GetTaskSuccessActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)
        assertEquals("王五", resume(session.token)["real_name"])
        assertTrue("api/member/apply" in server.calls())
    }

    @Test
    fun selfDescriptionCountsItsCharacters() {
        val screen = open(UserIntroduceActivity::class.java)
        screen.findViewById<EditText>(R.id.et_text)!!.setText("擅长广告配音")
        assertEquals("6/140", screen.findViewById<TextView>(R.id.tv_count)!!.text.toString())
    }
}
