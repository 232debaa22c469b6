/*
 * Robolectric tests that drive the job screens against the stub server and compare what each list
 * binds with what the same endpoint returns when it is called directly through post. Most tests
 * sign in, open a screen, wait on server.calls() or on the adapter's item count, and only then
 * assert, because the screens load asynchronously. Rows are created and bound by hand through the
 * adapter rather than read from a laid-out RecyclerView, so titles and buttons can be reached
 * without measuring a window. failRoute makes a single endpoint fail so a test can check what a
 * screen does without that data.
 */
package com.melrono.love

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melrono.love.ui.activity.HomeDialogActivity
import com.melrono.love.ui.activity.home.CompanyInfoActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.SearchActivity
import com.melrono.love.ui.activity.home.TaskListActivity
import com.melrono.love.ui.activity.my.MyCollectionListActivity
import com.melrono.love.ui.activity.my.OrderActivity
import com.melrono.love.ui.activity.my.TabTypeBean
import com.melrono.love.ui.fragment.HomeListFragment
import com.melrono.love.ui.view.DialogInWindow
import com.melrono.love.bean.JobDetailBean
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Job lists, search, collections, sign-ups, company pages and the home pop-up page. */
class JobsTest : AppTestBase() {

    /**
     * Runs 100 ms of virtual time on the paused main looper so posted and delayed main-thread work
     * runs. Conditions passed to waitUntil call it so the clock keeps moving between polls.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Creates and binds a fresh holder for one position outside the list's own layout, so a row
     * can be read or clicked even if the list was never measured. The view type comes from the
     * adapter, so an empty-page row gets its own layout instead of a job row's. Clicks reach
     * whatever listeners onBindViewHolder set on this new holder.
     */
    private fun RecyclerView.row(position: Int): View {
        val holder = adapter!!.onCreateViewHolder(this, adapter!!.getItemViewType(position))
        adapter!!.onBindViewHolder(holder, position)
        return holder.itemView
    }

    /**
     * Reads tv_title from every row in adapter order. A row type without tv_title fails on the !!.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_title)!!.text.toString() }

    /**
     * The data field may be a page object holding "list" or a bare array. Each item is either a
     * job or a wrapper with a "job" object: {"job":{"job_name":"A"}} gives "A" and
     * {"job_name":"B"} gives "B". An item without job_name fails the String cast.
     */
    private fun serverTitles(path: String, query: Map<String, Any?>, token: String? = null): List<String> {
        val data = post(path, query, token)["data"]
        val items = (if (data is Map<*, *>) data["list"] else data) as List<*>
        return items.map { item -> ((item as Map<*, *>)["job"] as Map<*, *>? ?: item)["job_name"] as String }
    }

    /**
     * setClass overrides any component in the passed Intent, so callers can pass a bare Intent
     * carrying only extras. setup() takes the activity through create, start and resume to
     * visible.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    @Test
    fun jobsOfOneTypeListWithTheSortPicker() {
        signIn()
        val screen = open(TaskListActivity::class.java, Intent().putExtra("type", "1"))
        val list = screen.findViewById<RecyclerView>(R.id.RecyclerView)!!
        // Expected titles are page 1 with 15 items of type "1", so the screen's first page has to
        // match exactly that request.
        val expected = serverTitles("api/index/job_list", mapOf("page" to 1, "limit" to 15, "type" to "1"))
        // The count is awaited before the titles are compared, because the list fills only after
        // its request returns.
        waitUntil("jobs") { list.adapter!!.itemCount == expected.size }
        assertEquals(expected, list.titles())
        assertEquals("热招", screen.findViewById<TextView>(R.id.tv_type)!!.text.toString())
        val sort = screen.findViewById<TextView>(R.id.tv_screen)!!
        sort.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks index 2 of the single-choice picker and confirms it. The label changes in the
        // dialog's callback, so the check polls instead of asserting at once.
        picker.listView.performItemClick(null, 2, 2L)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { sort.text.toString() == "薪资最高" }
    }

    @Test
    fun homeListShowsTheCategorysJobs() {
        signIn()
        // host attaches the fragment that getFragment builds for category "2", and the list is
        // taken from its view.
        val list = host(HomeListFragment.getFragment(TabTypeBean("2", "修图"))).requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!
        val expected = serverTitles("api/index/index", mapOf("page" to 1, "limit" to 20, "cate_id" to "2"))
        waitUntil("category jobs") { list.adapter!!.itemCount == expected.size }
        assertEquals(expected, list.titles())
        // Guards against the comparison passing on two empty lists. The stub data holds exactly
        // one job in this category.
        assertEquals(1, expected.size)
    }

    @Test
    fun searchShowsHotWordsForAnEmptyQueryAndSearchesAsYouType() {
        signIn()
        val search = open(SearchActivity::class.java)
        val hot = search.findViewById<RecyclerView>(R.id.tag_recyclerView)!!
        // The hot-word tags load with nothing typed. The count of 6 comes from the stub data.
        waitUntil("hot words") { hot.adapter?.itemCount == 6 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_tag)!!.visibility)
        // An empty query must not send a search request.
        assertFalse("api/index/search" in server.calls())

        // Setting the text alone has to trigger the search; no submit button is tapped.
        search.findViewById<EditText>(R.id.et1)!!.setText("配音")
        val list = search.findViewById<RecyclerView>(R.id.RecyclerView)!!
        val expected = serverTitles("api/index/search", mapOf("search" to "配音"))
        // Count and titles are checked together, so a list that still holds older rows of the same
        // length does not pass.
        waitUntil("results") { list.adapter!!.itemCount == expected.size && list.titles() == expected }
        assertTrue(expected.isNotEmpty())
    }

    @Test
    fun collectionsListTheCollectedJobsOrOfferTheJobListWhenEmpty() {
        val session = signIn()
        val empty = open(MyCollectionListActivity::class.java)
        val emptyList = empty.findViewById<RecyclerView>(R.id.RecyclerView)!!
        // A fresh session has no collections, so the list holds one empty-page row. Waiting for
        // the request too makes sure that row comes from the server's answer and not from before
        // the load.
        waitUntil("empty page") { "api/member/collect_list" in server.calls() && emptyList.adapter!!.itemCount == 1 }
        val page = emptyList.row(0)
        assertEquals("空空如也～～", page.findViewById<TextView>(R.id.tv1)!!.text.toString())
        // The empty page's button leads to the job list with type "2".
        page.findViewById<View>(R.id.tv_button)!!.performClick()
        val jobs = shadowOf(app).nextStartedActivity!!
        assertEquals(TaskListActivity::class.java.name, jobs.component!!.className)
        assertEquals("2", jobs.getStringExtra("type"))

        // Job 103 is collected through the API, and a new screen instance has to pick it up on its
        // own load.
        post("api/member/collect_add", mapOf("job_id" to "103"), session.token)
        val list = open(MyCollectionListActivity::class.java).findViewById<RecyclerView>(R.id.RecyclerView)!!
        val expected = serverTitles("api/member/collect_list", mapOf("page" to 1, "limit" to 15), session.token)
        waitUntil("collections") { list.adapter!!.itemCount == 1 }
        // Collection rows show the job name in textView9, not tv_title, so titles() cannot be used
        // here.
        assertEquals(expected, listOf(list.row(0).findViewById<TextView>(R.id.textView9)!!.text.toString()))
    }

    @Test
    fun signUpsListByStatusAndTheMerchantsWeChatIsCopied() {
        val session = signIn()
        // Applying for job 102 gives the sign-up list exactly one entry.
        post("api/member/apply", mapOf("job_id" to "102"), session.token)
        val orders = open(OrderActivity::class.java, Intent().putExtra("id", "0"))
        lateinit var all: Fragment
        // The first tab's fragment is looked up by tag "f0". frames() runs inside the condition so
        // the pending fragment work can finish between polls.
        waitUntil("tabs") { frames(); orders.supportFragmentManager.findFragmentByTag("f0")?.view != null }
        all = orders.supportFragmentManager.findFragmentByTag("f0")!!
        val list = all.requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!
        waitUntil("sign-ups") { frames(); list.adapter!!.itemCount == 1 }
        // The first tab asks for type "0" with 20 per page, and its list has to show that page.
        assertEquals(serverTitles("api/member/apply_list", mapOf("page" to 1, "limit" to 20, "type" to "0"), session.token), list.titles())

        list.row(0).findViewById<View>(R.id.tv_button1)!!.performClick()
        // The contact window is a DialogFragment added to the tab fragment's child manager, so it
        // is not found in the activity's manager.
        waitUntil("contact window") { (all.childFragmentManager.findFragmentByTag("ContactMerchantWindow") as DialogFragment?)?.view != null }
        val window = (all.childFragmentManager.findFragmentByTag("ContactMerchantWindow") as DialogFragment).requireView()
        // The WeChat text appears only after the merchant loads, which takes both get_job_wx and
        // job_detail, as the next check requires.
        waitUntil("merchant") { window.findViewById<TextView>(R.id.tv_wx)!!.text.toString() == "微信:pixel_design_hr" }
        assertTrue("api/member/get_job_wx" in server.calls() && "api/index/job_detail" in server.calls())
        // The copy button puts the bare id on the clipboard, without the prefix that tv_wx shows.
        window.findViewById<View>(R.id.tv_fz)!!.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("pixel_design_hr", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun companyPageShowsTheServersDetails() {
        // No sign-in is needed: the company page loads from merchant_id alone.
        val company = open(CompanyInfoActivity::class.java, Intent().putExtra("merchant_id", "12"))
        val expected = post("api/index/company_detail", mapOf("merchant_id" to "12"))["data"] as Map<*, *>
        waitUntil("company") { company.findViewById<TextView>(R.id.tv_companyName)!!.text.toString() == expected["merchant_complete_name"] }
        assertEquals(expected["register_address"], company.findViewById<TextView>(R.id.tv_companyZcdz)!!.text.toString())
        // The status text is a fixed expectation, not a value taken from the server response.
        assertEquals("存续", company.findViewById<TextView>(R.id.tv_companyJyzt)!!.text.toString())
    }

    @Test
    fun homePopUpPageSignsUpAndOpensTheResult() {
        signIn()
        val page = open(HomeDialogActivity::class.java)
        // The pop-up counts as up only once the DialogFragment's dialog is showing, not merely
        // once it has been added.
        waitUntil("pop-up") { frames(); (page.supportFragmentManager.findFragmentByTag("DialogInWindow") as DialogFragment?)?.dialog?.isShowing == true }
        val window = page.supportFragmentManager.findFragmentByTag("DialogInWindow") as DialogInWindow
        // runCatching makes this a poll: the job is treated as loaded once reading mJobDetailBean
        // stops throwing.
        waitUntil("the pop-up's job") { runCatching { window.mJobDetailBean }.isSuccess }
        waitUntil("the pop-up's picture") { window.requireView().findViewById<SimpleDraweeView>(R.id.icon_bg)!!.hierarchy.hasImage() }
        // wx is captured before the tap so the result screen's bean can be checked against it.
        val wx = window.mJobDetailBean.wx
        // A single tap both sends the sign-up and starts the result screen carrying the job bean.
        window.requireView().findViewById<View>(R.id.contact_wechat_clip_tv)!!.performClick()
        waitUntil("result") { shadowOf(app).peekNextStartedActivity() != null }
        val result = shadowOf(app).nextStartedActivity!!
        assertEquals(GetTaskSuccessActivity::class.java.name, result.component!!.className)
        assertEquals(wx, (result.getSerializableExtra("bean") as JobDetailBean).wx)
        assertTrue("api/member/apply" in server.calls())
    }

    @Test
    fun homePopUpPageWithoutItsAdShowsNoPopUp() {
        signIn()
        // With the ad request failing, the page has nothing to show in the pop-up.
        failRoute("api/index/detail")
        val page = open(HomeDialogActivity::class.java)
        waitUntil("the ad") { "api/index/detail" in server.calls() }
        // settle lets any late work run, so the null check below is not made too early.
        settle()
        assertNull(page.supportFragmentManager.findFragmentByTag("DialogInWindow"))
    }

    @Test
    fun homePopUpPageSignsUpNothingWithoutItsJob() {
        signIn()
        // The job request fails but the pop-up still opens, which is the state this test needs.
        failRoute("api/index/job_detail")
        val page = open(HomeDialogActivity::class.java)
        waitUntil("pop-up") { frames(); "api/index/job_detail" in server.calls() && (page.supportFragmentManager.findFragmentByTag("DialogInWindow") as DialogFragment?)?.dialog?.isShowing == true }
        waitUntil { true }
        (page.supportFragmentManager.findFragmentByTag("DialogInWindow") as DialogInWindow).requireView().findViewById<View>(R.id.contact_wechat_clip_tv)!!.performClick()
        settle()
        // Without its job the tap sends no sign-up, and the window stays added instead of closing.
        assertFalse("api/member/apply" in server.calls())
        assertTrue(page.supportFragmentManager.findFragmentByTag("DialogInWindow")!!.isAdded)
    }

}
