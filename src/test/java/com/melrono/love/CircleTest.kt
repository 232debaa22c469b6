/*
 * Drives the circle feed screens under Robolectric against the test server. Each test signs users
 * in, seeds posts straight through server posts, then acts on the UI and checks the rows and which
 * server routes were called. Rows are read by creating and binding a view holder from the list's
 * adapter rather than by scrolling. Waits advance the main looper in small steps so asynchronous
 * loads land before any assertion. Feed tests host CircleFragment alone, the tab test hosts
 * MainCircleFragment, and the publish test goes from the feed through PublishCircleActivity to
 * MyCircleListActivity.
 */
package com.melrono.love

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout
import com.melrono.love.ui.activity.ImgActivity
import com.melrono.love.ui.activity.circle.PublishCircleActivity
import com.melrono.love.ui.activity.my.MyCircleListActivity
import com.melrono.love.ui.fragment.BaseCircleFragment
import com.melrono.love.ui.fragment.CircleFragment
import com.melrono.love.ui.fragment.MainCircleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

/** The circle feed: browse, like, comment, publish, my posts and the image viewer. */
class CircleTest : AppTestBase() {

    /** The feed, hosted as MainCircleFragment's first tab hosts it. */
    private fun feed(): CircleFragment = host(CircleFragment.getFragment("1"))

    /**
     * Looks the list up again on every call, so it still finds the current view after the
     * fragment's view is rebuilt.
     */
    private fun CircleFragment.list() = requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!

    /**
     * Counts the route's calls before pulling to refresh, because the route already appears in the
     * call list from the first load. Only a count above that earlier figure marks a new reload.
     */
    private fun CircleFragment.refresh(call: String) {
        val before = server.calls().count { it == call }
        requireView().findViewById<RefreshLayout>(R.id.RefreshLayout)!!.autoRefresh()
        // Each poll advances the main looper by 100 ms so the refresh animation and the request
        // callbacks can run.
        waitUntil("reload") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); server.calls().count { it == call } > before }
        waitUntil { true }
    }

    /** Binds one row of the feed, as the list does when it shows it. */
    private fun CircleFragment.row(position: Int): View {
        // A fresh holder built for the position's own view type gives that row's views at any
        // position, even one the list has not laid out. This is how row 12 and the ad row are
        // read.
        val adapter = list().adapter!!
        val holder = adapter.onCreateViewHolder(list(), adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun CircleFragment.rowWith(content: String): View {
        // Binds rows in order until one's contentTv text matches exactly, then binds that row a
        // second time to return it. first throws when no row matches, and the publish test turns
        // that into a polling condition with runCatching.
        val position = (0 until list().adapter!!.itemCount).first { row(it).findViewById<TextView>(R.id.contentTv)!!.text.toString() == content }
        return row(position)
    }

    /**
     * Seeds a post directly through the server, with category 1 and no media URL by default. The
     * token decides whose post it is.
     */
    private fun addCircle(token: String, content: String, url: String = "") =
        post("api/member/add_circle", mapOf("content" to content, "url" to url, "cate_id" to 1, "audio_time" to "0"), token)

    @Test
    fun feedPagesByPullUpShowsEachMediaKindAndTheAdRow() {
        // The posts come from a second account, and the later signIn switches the session to the
        // viewing user.
        val other = signIn("13800000021", "王五")
        repeat(6) { addCircle(other.token, "练习$it") }
        signIn()
        val feed = feed()
        // The first page shows five rows, and each pull-up grows the list to 10 and then to 13.
        waitUntil("first page") { feed.list().adapter!!.itemCount == 5 }
        val more = feed.requireView().findViewById<RefreshLayout>(R.id.RefreshLayout)!!
        for (count in listOf(10, 13)) {
            // One second of looper time passes before each autoLoadMore, so the previous load has
            // settled before the next one starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            more.autoLoadMore()
            waitUntil("next page") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); feed.list().adapter!!.itemCount == count }
        }
        // For each of the 13 rows, records whether the image grid, the video frame and the audio
        // play button are visible, in that order. The checks below need one row with only images,
        // one with only video and one with only audio.
        val kinds = (0 until 13).map { feed.row(it) }.map { row ->
            listOf(R.id.imgList, R.id.flMyVideoView, R.id.ll_fab_play).map { row.findViewById<View>(it)!!.visibility == View.VISIBLE }
        }
        assertTrue(kinds.any { it == listOf(true, false, false) })
        assertTrue(kinds.any { it == listOf(false, true, false) })
        assertTrue(kinds.any { it == listOf(false, false, true) })
        // Row 12, the last of 13, carries the ad image, while row 11 does not.
        assertEquals(View.VISIBLE, feed.row(12).findViewById<View>(R.id.img_shop_img)!!.visibility)
        assertEquals(View.GONE, feed.row(11).findViewById<View>(R.id.img_shop_img)!!.visibility)

        // Back after more than thirty minutes, the feed is loaded again from its first page.
        BaseCircleFragment::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(feed, 1L)
        // lastTime was just set to 1 by reflection, so resuming treats the last load as long past.
        // The count falling back to five shows that page one was loaded again.
        hosted.pause().resume()
        waitUntil("reload") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); feed.list().adapter!!.itemCount == 5 }
    }

    @Test
    fun circleTabsKeepThreePagesAndHidingStopsTheShownPagesAudio() {
        signIn()
        val tabs = host(MainCircleFragment())
        // The manager belongs to the host activity, and the transactions below detach and attach
        // the tab fragment itself.
        val manager = hosted.get().supportFragmentManager
        // The view is made again for the same fragment, as on return from the back stack.
        manager.beginTransaction().detach(tabs).commitNow()
        // commitNow runs each transaction at once, so the view is already rebuilt when the pager
        // is read.
        manager.beginTransaction().attach(tabs).commitNow()
        assertEquals(3, tabs.requireView().findViewById<ViewPager2>(R.id.viewpager2)!!.adapter!!.itemCount)

        // The screen is made again and the pager restores its own pages.
        hosted.recreate()
        // recreate replaces the fragment instance, so the fragment is found again through the new
        // activity's manager. single() fails if restoring produced none or two.
        val restored = hosted.get().supportFragmentManager.fragments.filterIsInstance<MainCircleFragment>().single()
        var paused = false
        // A MediaPlayer subclass that only records pause() replaces the feed's player, so hiding
        // can be observed without real playback.
        restored.childFragmentManager.fragments.filterIsInstance<CircleFragment>().single().mediaPlayer =
            object : MediaPlayer() { override fun pause() { paused = true } }
        // Hiding the parent tab fragment must reach its single CircleFragment child and pause that
        // child's player.
        hosted.get().supportFragmentManager.beginTransaction().hide(restored).commitNow()
        assertTrue(paused)
    }

    @Test
    fun likeAndUnlikeChangeTheCountAndSurviveAReload() {
        val other = signIn("13800000022", "王五")
        addCircle(other.token, "新作品")
        signIn()
        val feed = feed()
        waitUntil("feed") { feed.list().adapter!!.itemCount > 0 }
        // The row is found by its content, because its position among the server's other posts is
        // not fixed.
        val agree = feed.rowWith("新作品").findViewById<TextView>(R.id.tvAgree)!!
        agree.performClick()
        waitUntil("like") { agree.text.toString() == "1" }
        // After the reload the old row view is stale, so the row is bound again before its count
        // is read.
        feed.refresh("api/index/circle_list")
        val liked = feed.rowWith("新作品").findViewById<TextView>(R.id.tvAgree)!!
        assertEquals("1", liked.text.toString())
        liked.performClick()
        waitUntil("unlike") { liked.text.toString() == "0" }
        // Unliking must call the cancel route, not send the like route a second time.
        assertTrue("api/member/cancel_like_circle" in server.calls())
    }

    @Test
    fun commentsAndRepliesAppearUnderThePostAndBlankOnesAreRefused() {
        val other = signIn("13800000023", "王五")
        addCircle(other.token, "求点评")
        signIn("13800000024", "张三")
        val feed = feed()
        waitUntil("feed") { feed.list().adapter!!.itemCount > 0 }
        // The comment box, input and send button belong to the fragment, not to a row, and every
        // post shares them.
        val box = feed.requireView().findViewById<LinearLayout>(R.id.editTextBodyLl)!!
        val input = feed.requireView().findViewById<EditText>(R.id.circleEt)!!
        val send = feed.requireView().findViewById<View>(R.id.sendIv)!!
        feed.rowWith("求点评").findViewById<View>(R.id.tvComment)!!.performClick()
        assertEquals(View.VISIBLE, box.visibility)
        // Whitespace-only input counts as blank: a toast appears and no comment request is sent.
        input.setText("   ")
        send.performClick()
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast())
        assertFalse("api/member/comment_circle" in server.calls())

        input.setText("很好听")
        send.performClick()
        feed.refresh("api/index/circle_list")
        val comments = feed.rowWith("求点评").findViewById<LinearLayout>(R.id.commentList)!!
        // The expected author ends with the last four digits of the commenter's phone,
        // 13800000024, not with the name 张三 given at sign-in.
        assertEquals("用户0024: 很好听", (comments.getChildAt(0) as TextView).text.toString())

        // A reply to someone else's comment names them.
        post("api/member/comment_circle", mapOf("circle_id" to feed.circleIdOf("求点评"), "content" to "谢谢"), other.token)
        // The other account's comment, posted straight to the server, becomes the second line
        // after the reload. Tapping that line aims the next send at its author.
        feed.refresh("api/index/circle_list")
        (feed.rowWith("求点评").findViewById<LinearLayout>(R.id.commentList)!!.getChildAt(1) as TextView).performClick()
        input.setText("不客气")
        send.performClick()
        feed.refresh("api/index/circle_list")
        val replies = feed.rowWith("求点评").findViewById<LinearLayout>(R.id.commentList)!!
        // Replies read as replier 回复 addressee, then the text. The third line therefore names
        // 0023, the author of the comment that was tapped.
        assertEquals("用户0024 回复 用户0023: 不客气", (replies.getChildAt(2) as TextView).text.toString())
    }

    /**
     * Tapping a post's comment button sets the fragment's circleId. The id is read right after the
     * first tap, then the same button is tapped once more before returning.
     */
    private fun CircleFragment.circleIdOf(content: String): Int {
        rowWith(content).findViewById<View>(R.id.tvComment)!!.performClick()
        val id = circleId
        rowWith(content).findViewById<View>(R.id.tvComment)!!.performClick()
        return id
    }

    @Test
    fun publishingAnAudioPostShowsItInTheFeedAndInMyPosts() {
        signIn("13800000025", "张三")
        val feed = feed()
        waitUntil("feed") { feed.list().adapter!!.itemCount > 0 }
        feed.requireView().findViewById<View>(R.id.ibPublish)!!.performClick()
        // The publish button shows a list dialog. Picking item 2 and confirming must start
        // PublishCircleActivity with the same index as its type extra.
        val kind = ShadowDialog.getLatestDialog() as AlertDialog
        kind.listView.performItemClick(null, 2, 2L)
        kind.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !kind.isShowing }
        // nextStartedActivity removes the intent from Robolectric's queue, so it can be read only
        // once.
        val start = shadowOf(app).nextStartedActivity!!
        assertEquals(PublishCircleActivity::class.java.name, start.component!!.className)
        assertEquals(2, start.getIntExtra("type", -1))

        // The screen is built from the intercepted intent, because Robolectric records activity
        // starts without launching them.
        val publish = Robolectric.buildActivity(PublishCircleActivity::class.java, start).setup().get()
        publish.findViewById<View>(R.id.tv_type)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        publish.findViewById<EditText>(R.id.et_text)!!.setText("我的配音")
        publish.findViewById<View>(R.id.tv_media)!!.performClick()
        // The media picker's request is captured so that its result can be delivered by hand.
        val pick = shadowOf(publish).nextStartedActivityForResult
        val audio = Uri.parse("content://com.example.recorder/voice/7")
        // Registering bytes for the content URI lets the screen open and read it through the
        // content resolver before uploading.
        shadowOf(app.contentResolver).registerInputStream(audio, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(audio))
        waitUntil("upload") { "api/member/upload" in server.calls() }
        waitUntil { true }
        publish.findViewById<View>(R.id.tv_submit)!!.performClick()
        // The publish screen finishing is the sign that the post was accepted.
        waitUntil("publish") { publish.isFinishing }
        // The test triggers no refresh itself. rowWith throws until the new post appears, and
        // runCatching turns that into the wait condition.
        waitUntil("feed reload") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); runCatching { feed.rowWith("我的配音") }.isSuccess }
        assertEquals(View.VISIBLE, feed.rowWith("我的配音").findViewById<View>(R.id.ll_fab_play)!!.visibility)

        // My posts lists only the signed-in account's posts, and this fresh account has exactly
        // one.
        val mine = Robolectric.buildActivity(MyCircleListActivity::class.java).setup().get()
        waitUntil("my posts") { "api/member/my_circle" in server.calls() }
        val myFeed = mine.supportFragmentManager.fragments.filterIsInstance<CircleFragment>().single()
        waitUntil { myFeed.list().adapter!!.itemCount == 1 }
        assertEquals("我的配音", myFeed.row(0).findViewById<TextView>(R.id.contentTv)!!.text.toString())
    }

    @Test
    fun tappingAPictureOpensTheViewerOnItAmongThePostsPictures() {
        signIn()
        val feed = feed()
        waitUntil("feed") { feed.list().adapter!!.itemCount == 5 }
        // Takes the first of the five rows whose image grid is shown and holds more than one
        // picture, so that a second picture exists to tap.
        val pictures = (0 until 5).map { feed.row(it).findViewById<RecyclerView>(R.id.imgList)!! }.first { it.visibility == View.VISIBLE && it.adapter!!.itemCount > 1 }
        val adapter = pictures.adapter!!
        // The second picture's holder is created with view type 0 and bound to position 1.
        val second = adapter.onCreateViewHolder(pictures, 0).also { adapter.onBindViewHolder(it, 1) }
        second.itemView.findViewById<View>(R.id.iv_img)!!.performClick()
        val viewer = shadowOf(app).nextStartedActivity!!
        assertEquals(ImgActivity::class.java.name, viewer.component!!.className)
        val shown = Robolectric.buildActivity(ImgActivity::class.java, viewer).setup().get()
        // The viewer counts from one out of the grid's total, so the second picture shows 2/n.
        assertEquals("2/${adapter.itemCount}", shown.findViewById<TextView>(R.id.tv_index)!!.text.toString())
    }

}
