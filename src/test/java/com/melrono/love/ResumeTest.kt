/*
 * Robolectric tests of the profile, resume, self-introduction and certification screens that check
 * through the stub server that what a form accepts is what gets stored. Validation is checked by
 * tapping submit on an incomplete form and comparing the latest toast, with server.calls() showing
 * that no save went out. Image choices are answered by pickPicture, which serves a generated JPEG
 * through the shadow content resolver, and the test then waits until UpLoadImgView.urls holds the
 * uploaded addresses. failRoute and restoreRoutes bracket the steps that must see an endpoint
 * fail. Stored values are read back with resume or getUserInfo rather than from the screen.
 */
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
import com.melrono.love.ui.activity.my.UserProfileActivity
import com.melrono.love.ui.activity.my.UserResumeActivity
import com.melrono.love.ui.activity.my.AuthenticationActivity
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.bean.my.SubmitResumeBean
import com.google.gson.Gson
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.ui.view.UpLoadImgView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Profile completion, the basic and quick resumes, and the self-description. */
class ResumeTest : AppTestBase() {

    /**
     * The component is set on whatever Intent is passed, so callers supply only extras. The
     * default is an empty Intent.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /**
     * Reads the stored resume straight from the server, independent of any screen.
     */
    private fun resume(token: String) = post("api/member/resume", emptyMap<String, Any>(), token)["data"] as Map<*, *>

    /** Picks the age in the picker the birthday field opens. */
    private fun pickAge(screen: android.app.Activity, index: Int) {
        screen.findViewById<View>(R.id.tv_birthday)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // index is the row in the single-choice list. The picker's own item-click handling records
        // the choice before OK is pressed.
        picker.listView.performItemClick(null, index, index.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for the dismissal lets the chosen value reach the form before the next submit
        // tap.
        waitUntil { !picker.isShowing }
    }

    @Test
    fun completingTheProfileSendsTheChosenGroupsAndOpensMain() {
        val session = signIn()
        val screen = open(SettingResumeInfoOneActivity::class.java, Intent().putExtra("form", 1))
        waitUntil { true }
        val ages = screen.findViewById<RecyclerView>(R.id.rec_list)!!
        // Binds position 2 into a view-type-0 holder and taps it to choose that age group. The
        // assertion below shows position 2 is stored as age "3".
        val row = ages.adapter!!.onCreateViewHolder(ages, 0).also { ages.adapter!!.onBindViewHolder(it, 2) }
        row.itemView.performClick()
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("main") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)
        val info = post("api/member/getUserInfo", emptyMap<String, Any>(), session.token)["data"] as Map<*, *>
        // Only the age is chosen here, and edu and job are expected to come out as "1".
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
        // Sex is the first field checked; no request is made for this rejection.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        // This choice is stored as sex "2", as the last assertion shows.
        screen.findViewById<View>(R.id.tv_userSexNv)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        submit.performClick()
        // The birthday rejection reuses the field's hint as its toast, so the test reads the hint
        // instead of fixing the text.
        assertEquals(screen.findViewById<TextView>(R.id.tv_birthday)!!.hint.toString(), ShadowToast.getTextOfLatestToast())
        // Picker index 5 is stored as birthday "25".
        pickAge(screen, 5)
        submit.performClick()
        assertEquals(screen.findViewById<EditText>(R.id.et_userName)!!.hint.toString(), ShadowToast.getTextOfLatestToast())
        // None of the three rejected taps sent a save request.
        assertFalse("api/member/save_resume" in server.calls())

        screen.findViewById<EditText>(R.id.et_userName)!!.setText("李四")
        submit.performClick()
        // The screen finishes once the save succeeds, so isFinishing marks completion.
        waitUntil("saved") { screen.isFinishing }
        assertEquals(listOf("2", "25", "李四"), resume(session.token).let { listOf(it["sex"], it["birthday"], it["real_name"]) })
    }

    @Test
    fun quickResumeSendsNothingUntilFilledThenSignsUp() {
        val session = signIn()
        val screen = open(ResumeInfoActivity::class.java, Intent().putExtra("bean", JobDetailBean("102", "修图", "", 0)))
        waitUntil("resume") { "api/member/resume" in server.calls() }
        waitUntil { true }
        // The name is cleared in case the loaded resume filled it, leaving the form incomplete.
        screen.findViewById<EditText>(R.id.et_userName)!!.setText("")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil { true }
        assertFalse("api/member/save_resume" in server.calls())
        // Taps within a second of the last one are ignored.
        Thread.sleep(1100)

        screen.findViewById<View>(R.id.tv_userSexNan)!!.performClick()
        // Picker index 3 is chosen for the age here.
        pickAge(screen, 3)
        screen.findViewById<EditText>(R.id.et_userName)!!.setText("王五")
        // The resume cannot be had again after the sign-up; the result opens all the same.
        failRoute("api/member/resume")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()

        waitUntil("sign-up") { shadowOf(app).peekNextStartedActivity() != null }
        val result = shadowOf(app).nextStartedActivity!!
        assertEquals(GetTaskSuccessActivity::class.java.name, result.component!!.className)
        // The result bean's wx has to match what get_job_wx returns for job 102.
        assertEquals(post("api/member/get_job_wx", mapOf("job_id" to "102"), session.token)["data"].let { (it as Map<*, *>)["wx"] }, (result.getSerializableExtra("bean") as JobDetailBean).wx)
        // Routes are restored before reading the resume, because the failing route would block
        // that read.
        restoreRoutes()
        assertEquals("王五", resume(session.token)["real_name"])
        // Both the save and the sign-up went out, even though the later resume fetch failed.
        assertTrue("api/member/apply" in server.calls())
    }

    /** Answers the screen's image pick with a picture from the gallery. */
    private fun pickPicture(screen: android.app.Activity, name: String) {
        // Takes the startActivityForResult call the tap made; this fails if the tap started no
        // picker.
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The URI is only a key for the shadow content resolver; nothing is read from a real
        // provider.
        val picture = android.net.Uri.parse("content://com.example.gallery/pictures/$name")
        val jpeg = java.io.ByteArrayOutputStream()
        // An 8x8 bitmap compressed as JPEG at quality 90 gives bytes the screen can decode and
        // upload.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg)
        // Each open gets a new stream over the same bytes, so the picture can be read more than
        // once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picture) { java.io.ByteArrayInputStream(jpeg.toByteArray()) }
        // The result is delivered against the original request intent so it matches the pending
        // request.
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(picture))
    }

    @Test
    fun fullResumeUploadsTheAvatarAndShowsWhatWasSavedWhenReopened() {
        val session = signIn()
        val screen = open(UserResumeActivity::class.java)
        waitUntil("resume") { "api/member/resume" in server.calls() }
        // The default avatar must be drawn before the tap; the test waits for that before
        // replacing it.
        waitUntil("the default avatar") { screen.findViewById<SimpleDraweeView>(R.id.img_tx)!!.hierarchy.hasImage() }
        screen.findViewById<View>(R.id.img_tx)!!.performClick()
        pickPicture(screen, "avatar.jpg")
        waitUntil("avatar upload") { "api/member/upload" in server.calls() }
        // tv_tip hides once the upload finishes, so typing starts after the avatar address is
        // known.
        waitUntil { screen.findViewById<View>(R.id.tv_tip)!!.visibility == View.GONE }
        screen.findViewById<EditText>(R.id.et_name)!!.setText("赵六")
        screen.findViewById<EditText>(R.id.et_wx)!!.setText("zhao_wx")
        screen.findViewById<EditText>(R.id.et_jyjl)!!.setText("两年广告配音")
        screen.findViewById<View>(R.id.tv_next)!!.performClick()
        waitUntil("saved") { "api/member/save_resume" in server.calls() }
        // Polls the API until the saved WeChat id is visible, because the save request can be
        // logged before it is stored.
        waitUntil { resume(session.token)["wx"] == "zhao_wx" }
        // The stored avatar must be a stub-server upload address, not the gallery URI.
        assertTrue((resume(session.token)["avatar"] as String).contains("/uploads/"))

        // A new instance must fill its fields from the server, not from the first screen's state.
        val again = open(UserResumeActivity::class.java)
        waitUntil("reopened") { again.findViewById<EditText>(R.id.et_name)!!.text.toString() == "赵六" }
        assertEquals("两年广告配音", again.findViewById<EditText>(R.id.et_jyjl)!!.text.toString())
    }

    @Test
    fun selfIntroductionNeedsTextAndAnUploadedChangedPhoto() {
        val session = signIn()
        // The server map is turned into a JSON tree once and parsed into both beans, so the screen
        // starts from the stored resume.
        val stored = Gson().toJsonTree(resume(session.token))
        val intent = Intent().putExtra("resumeBean", Gson().fromJson(stored, ResumeBean::class.java))
            .putExtra("submitResumeBean", Gson().fromJson(stored, SubmitResumeBean::class.java))
        val screen = open(UserProfileActivity::class.java, intent)
        val save = screen.findViewById<View>(R.id.tv_next)!!
        val text = screen.findViewById<EditText>(R.id.et_text)!!
        save.performClick()
        // With no text, the toast is the text field's hint.
        assertEquals(text.hint.toString(), ShadowToast.getTextOfLatestToast())
        text.setText("声音温柔，擅长旁白")
        save.performClick()
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())

        // Tapping the grid's first cell opens the image picker that pickPicture answers.
        screen.findViewById<RecyclerView>(R.id.RecyclerView)!!.let { it.row(0).performClick() }
        pickPicture(screen, "me.jpg")
        save.performClick()
        // A save while the upload is still running is refused with the uploading toast.
        assertEquals("图片上传中 请稍后...", ShadowToast.getTextOfLatestToast())
        waitUntil("upload") { uploaded(screen) }
        save.performClick()
        waitUntil("saved") { screen.isFinishing }
        assertEquals("声音温柔，擅长旁白", resume(session.token)["introduce"])

        val saved = Gson().toJsonTree(resume(session.token))
        // Reopened with the just-saved values, so nothing differs from what is stored.
        val unchanged = open(UserProfileActivity::class.java, Intent().putExtra("resumeBean", Gson().fromJson(saved, ResumeBean::class.java))
            .putExtra("submitResumeBean", Gson().fromJson(saved, SubmitResumeBean::class.java)))
        unchanged.findViewById<View>(R.id.tv_next)!!.performClick()
        assertEquals("请先修改在保存", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun certificationUploadsTheIdCardsAndPhotosThenIsSent() {
        val session = signIn()
        val screen = open(AuthenticationActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.RecyclerView)!!
        // Each of the two ID-card areas opens a picker, and the two picks make two upload calls.
        screen.findViewById<View>(R.id.cl_authentication_zm)!!.performClick()
        pickPicture(screen, "front.jpg")
        screen.findViewById<View>(R.id.cl_authentication_fm)!!.performClick()
        pickPicture(screen, "back.jpg")
        waitUntil("id cards") { server.calls().count { it == "api/member/upload" } == 2 }
        // A photo whose upload did not finish keeps the form back, even behind one that did.
        failRoute("api/member/upload")
        grid.row(0).performClick()
        pickPicture(screen, "lost.jpg")
        // The third upload call is the failing one; the count shows it was at least attempted.
        waitUntil("failed upload") { server.calls().count { it == "api/member/upload" } == 3 }
        restoreRoutes()
        grid.row(1).performClick()
        pickPicture(screen, "work.jpg")
        // Waits for the second grid photo to get an address through the restored route.
        waitUntil("upload") { screen.findViewById<UpLoadImgView>(R.id.UpLoadImgView)!!.urls[0].isNotEmpty() }
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        // The photo whose upload failed still blocks submission with the uploading toast.
        assertEquals("图片上传中 请稍后...", ShadowToast.getTextOfLatestToast())
        // Photos taken out of the grid are not sent.
        repeat(2) { grid.row(0).findViewById<View>(R.id.deleteButton)!!.performClick() }
        // After the two deletions, row 0 opens the picker for a new photo.
        grid.row(0).performClick()
        pickPicture(screen, "last.jpg")
        // Every grid entry now has an address, so the form can be sent.
        waitUntil("uploads") { uploaded(screen) }
        screen.findViewById<EditText>(R.id.et_info)!!.setText("配音演员")
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        // The screen finishes once the certification is accepted.
        waitUntil("sent") { screen.isFinishing }
        assertEquals("提交认证成功", ShadowToast.getTextOfLatestToast())
        // Reads StubServer's private auths field by reflection, since no endpoint returns it;
        // entries are keyed by user id.
        val auths = StubServer::class.java.getDeclaredField("auths").apply { isAccessible = true }.get(server) as Map<*, *>
        // single() fails unless exactly one grid address remains, and that address must be what
        // the server stored as the images.
        assertEquals(screen.findViewById<UpLoadImgView>(R.id.UpLoadImgView)!!.urls.single(), (auths[session.uid] as Map<*, *>)["images"])
    }

    /** The picture grid's pictures all have their uploaded address. */
    private fun uploaded(screen: android.app.Activity) =
        screen.findViewById<UpLoadImgView>(R.id.UpLoadImgView)!!.urls.let { it.isNotEmpty() && it.none { url -> url.isNullOrEmpty() } }

    /**
     * Same hand-bound row helper as in the job tests: a fresh holder with the adapter's view type
     * for that position.
     */
    private fun RecyclerView.row(position: Int): View {
        val holder = adapter!!.onCreateViewHolder(this, adapter!!.getItemViewType(position))
        adapter!!.onBindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun selfDescriptionCountsItsCharacters() {
        val screen = open(UserIntroduceActivity::class.java)
        screen.findViewById<EditText>(R.id.et_text)!!.setText("擅长广告配音")
        // Six characters typed shows 6 against the 140 limit in tv_count.
        assertEquals("6/140", screen.findViewById<TextView>(R.id.tv_count)!!.text.toString())
    }
}
