/*
 * Exercises the demand screens under Robolectric: the category lists under BusinessFragment's
 * tabs, paging, the ad row, bidding from the detail screen, the ranking, the publish form, and the
 * my-demands and my-bids lists. Demands are seeded and checked straight through the server with
 * post. The UI is driven by clicks and checked by binding rows from each list's adapter. Waits
 * call frames() on each pass, which advances the main looper by 100 ms so requests and pager
 * changes can finish.
 */
package com.melrono.love

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment
import com.evrirex.ui_mvplibrary.ui.view.RefreshLayout
import com.melrono.love.ui.activity.business.BusinessDetailsActivity
import com.melrono.love.ui.activity.business.MyBusinessActivity
import com.melrono.love.ui.fragment.BusinessFragment
import com.melrono.love.ui.fragment.PublishBusinessFragment
import com.melrono.love.ui.fragment.RankingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Demands: browse by category, bid, ranking, publish, my demands and my bids. */
class DemandTest : AppTestBase() {

    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Binds a new holder for the position's own view type, so rows that are not laid out,
     * including the ad row, can still be read.
     */
    private fun RecyclerView.row(position: Int): View {
        val holder = adapter!!.onCreateViewHolder(this, adapter!!.getItemViewType(position))
        adapter!!.onBindViewHolder(holder, position)
        return holder.itemView
    }

    /**
     * Publishes a demand directly as the token's account. Content, price, count and delivery time
     * are fixed, and only the title and type vary between calls.
     */
    private fun publish(token: String, title: String, type: Int) = post("api/member/publish_demand", mapOf(
        "title" to title, "content" to "内容", "price" to "100", "count" to "1", "wx" to "", "phone" to "",
        "sex" to -1, "type" to type, "demand_time" to 1.9E12), token)

    /**
     * Waits for the pager page tagged f0 and collects its child fragments. It returns once at
     * least two of them have views. FragmentStateAdapter tags its pages f plus the item id, so f0
     * and f1 are the first two pages.
     */
    private fun lists(business: BusinessFragment): List<Fragment> {
        lateinit var lists: List<Fragment>
        waitUntil("tabs") {
            frames()
            val tabs = business.childFragmentManager.findFragmentByTag("f0")
            // Fragments without a view are dropped, because the tests read every list through
            // requireView.
            lists = tabs?.childFragmentManager?.fragments.orEmpty().filter { it.view != null }
            lists.size >= 2
        }
        return lists
    }

    @Test
    fun withoutItsAdTheDemandListShowsNoAdRow() {
        signIn()
        failRoute("api/index/detail")
        val all = lists(host(BusinessFragment())).first { it.tag == "f0" }.requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!
        // The wait needs the ad request to have been made, so the hidden ad image reflects the
        // failed load and not a load still pending.
        waitUntil("list") { frames(); "api/index/detail" in server.calls() && all.adapter!!.itemCount > 0 }
        assertEquals(View.GONE, all.row(0).findViewById<View>(R.id.img_shop_img)!!.visibility)
    }

    @Test
    fun demandsBrowseByCategoryUnderTheTabsWithTheAdRow() {
        val other = signIn("13800000031", "王五")
        // Seven demands from another account push the All list past one page of ten.
        repeat(7) { publish(other.token, "配音需求$it", 1) }
        signIn()
        // The promo's job cannot be had, so its row signs up nothing.
        failRoute("api/index/job_detail")
        val business = host(BusinessFragment())
        val lists = lists(business)
        val all = lists.first { it.tag == "f0" }.requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!
        val dubbing = lists.first { it.tag == "f1" }.requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!
        // The user turns to the 配音 tab.
        business.childFragmentManager.findFragmentByTag("f0")!!.requireView().findViewById<ViewPager2>(R.id.viewPager2)!!.currentItem = 1
        // The expected 配音 titles are read from the server with page 1, limit 10 and cate_id 1. The
        // test therefore follows whatever demands the server holds.
        val expected = ((post("api/index/demand_list", mapOf("page" to 1, "limit" to 10, "cate_id" to "1"))["data"] as Map<*, *>)["list"] as List<*>)
            .map { (it as Map<*, *>)["title"] }
        // All must show a full first page of ten, and the 配音 list must match the server's count.
        waitUntil("lists") { frames(); all.adapter!!.itemCount == 10 && dubbing.adapter!!.itemCount == expected.size }
        assertEquals(expected, (0 until expected.size).map { dubbing.row(it).findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        lists.first { it.tag == "f0" }.requireView().findViewById<RefreshLayout>(R.id.RefreshLayout)!!.autoLoadMore()
        // Loading more brings the list to 13 rows, and the last of them is the ad row.
        waitUntil("next page") { frames(); all.adapter!!.itemCount == 13 }
        assertEquals(View.VISIBLE, all.row(12).findViewById<View>(R.id.img_shop_img)!!.visibility)
        assertEquals(View.GONE, all.row(11).findViewById<View>(R.id.img_shop_img)!!.visibility)
        all.row(12).findViewById<View>(R.id.img_shop_img)!!.performClick()
        // The tap is given time to settle first, so a late apply call would still be caught.
        settle()
        assertFalse("api/member/apply" in server.calls())

        // Tapping an ordinary row opens the detail screen.
        all.row(0).performClick()
        assertEquals(BusinessDetailsActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)

        // Back on the tab after more than thirty minutes, the list is loaded again from its first page.
        BaseListFragment::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(lists.first { it.tag == "f0" }, 1L)
        // With lastTime already forced to 1 by reflection, turning the inner pager back to the
        // first tab reloads All to its first ten rows.
        business.childFragmentManager.findFragmentByTag("f0")!!.requireView().findViewById<ViewPager2>(R.id.viewPager2)!!.currentItem = 0
        waitUntil("reload") { frames(); all.adapter!!.itemCount == 10 }
    }

    @Test
    fun myDemandsPageOnAndStartAgainAfterHalfAnHour() {
        val me = signIn()
        repeat(16) { publish(me.token, "需求$it", 1) }
        // type 0 opens my demands. The 16 seeded demands fill one page of 15, and one more arrives
        // on the next page.
        val screen = Robolectric.buildActivity(MyBusinessActivity::class.java, Intent(app, MyBusinessActivity::class.java).putExtra("type", 0)).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.RecyclerView)!!
        waitUntil("first page") { list.adapter!!.itemCount == 15 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.get().findViewById<RefreshLayout>(R.id.RefreshLayout)!!.autoLoadMore()
        waitUntil("next page") { frames(); list.adapter!!.itemCount == 16 }
        // The field is declared on BaseListActivity, so reflection must go through that class.
        // After pause and resume, the list is back to its first 15.
        BaseListActivity::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(screen.get(), 1L)
        screen.pause().resume()
        waitUntil("reload") { frames(); list.adapter!!.itemCount == 15 }
    }

    @Test
    fun aDemandIsBidOnOnceAndShowsTheBid() {
        val owner = signIn("13800000032", "王五")
        publish(owner.token, "求配音", 1)
        // The new demand's id is read from the owner's list. JSON numbers arrive as Double, hence
        // the conversion to an integer string for the intent.
        val id = ((post("api/member/my_demand", mapOf("page" to 1, "limit" to 15), owner.token)["data"] as List<*>)[0] as Map<*, *>)["demand_id"]
        signIn()
        val intent = Intent(app, BusinessDetailsActivity::class.java).putExtra("id", (id as Double).toInt().toString())
        val detail = Robolectric.buildActivity(BusinessDetailsActivity::class.java, intent).setup().get()
        waitUntil("detail") { detail.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "求配音" }
        detail.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("bid") { ShadowToast.getTextOfLatestToast() == "招标成功" }
        // A second tap still calls the apply route, but must not end in the success toast again.
        detail.findViewById<View>(R.id.tv_submit)!!.performClick()
        waitUntil("second bid") { server.calls().count { it == "api/member/demand_apply" } == 2 }
        waitUntil { ShadowToast.getTextOfLatestToast() != "招标成功" }
        // The owner's view of the demand lists exactly one bid, so the repeated bid was not
        // stored.
        val bids = post("api/index/demand_detail", mapOf("demand_id" to id), owner.token)["data"] as Map<*, *>
        assertEquals(1, (bids["apply"] as List<*>).size)
    }

    @Test
    fun rankingShowsTheServersTopEarners() {
        signIn()
        val ranking = host(RankingFragment())
        // The expected names come from the server's first page of ranks. First and second place
        // fill the two named slots.
        val rows = post("api/index/rank", mapOf("page" to 1, "limit" to 10))["data"] as List<*>
        waitUntil("ranking") { ranking.requireView().findViewById<TextView>(R.id.tv_jin_name)!!.text.isNotEmpty() }
        assertEquals((rows[0] as Map<*, *>)["real_name"], ranking.requireView().findViewById<TextView>(R.id.tv_jin_name)!!.text.toString())
        assertEquals((rows[1] as Map<*, *>)["real_name"], ranking.requireView().findViewById<TextView>(R.id.tv_yin_name)!!.text.toString())
    }

    @Test
    fun publishingNeedsADeliveryTimeThenStoresTheDemand() {
        signIn()
        val publish = host(PublishBusinessFragment())
        val view = publish.requireView()
        view.findViewById<EditText>(R.id.et_title)!!.setText("广告片配音")
        view.findViewById<EditText>(R.id.et_content)!!.setText("30 秒男声")
        view.findViewById<EditText>(R.id.et_price)!!.setText("200")
        // Submitting without a delivery time shows a toast and sends nothing.
        view.findViewById<View>(R.id.tv_submit)!!.performClick()
        assertEquals("请选择交付时间", ShadowToast.getTextOfLatestToast())
        assertFalse("api/member/publish_demand" in server.calls())

        view.findViewById<View>(R.id.et_time)!!.performClick()
        val timeDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The date picker is found by walking the dialog's view tree. updateDate takes a
        // zero-based month.
        findDatePicker(timeDialog.window!!.decorView)!!.updateDate(2030, 0, 15)
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only the start of the field is checked, since the text may go on past the date.
        waitUntil { view.findViewById<TextView>(R.id.et_time)!!.text.startsWith("2030-01-15") }
        view.findViewById<View>(R.id.tv_submit)!!.performClick()
        // Success appears as a dialog fragment tagged PublishSuccessWindow in the fragment's child
        // manager.
        waitUntil("published") { (publish.childFragmentManager.findFragmentByTag("PublishSuccessWindow") as DialogFragment?)?.dialog?.isShowing == true }

        // The newly signed-in account's demand list must hold only the demand just published.
        val mine = Robolectric.buildActivity(MyBusinessActivity::class.java, Intent(app, MyBusinessActivity::class.java).putExtra("type", 0)).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.RecyclerView)!!
        waitUntil("my demands") { list.adapter!!.itemCount == 1 }
        assertEquals("广告片配音", list.row(0).findViewById<TextView>(R.id.tvTitle)!!.text.toString())
    }

    @Test
    fun myBidsListTheDemandsBidOn() {
        val owner = signIn("13800000033", "王五")
        publish(owner.token, "宣传片剪辑", 3)
        val id = ((post("api/member/my_demand", mapOf("page" to 1, "limit" to 15), owner.token)["data"] as List<*>)[0] as Map<*, *>)["demand_id"]
        val me = signIn()
        // The bid is placed straight through the server. The type 1 screen must then list it and
        // must have requested my_demand_apply.
        post("api/member/demand_apply", mapOf("demand_id" to id), me.token)
        val bids = Robolectric.buildActivity(MyBusinessActivity::class.java, Intent(app, MyBusinessActivity::class.java).putExtra("type", 1)).setup().get()
        val list = bids.findViewById<RecyclerView>(R.id.RecyclerView)!!
        waitUntil("my bids") { list.adapter!!.itemCount == 1 }
        assertEquals("宣传片剪辑", list.row(0).findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertTrue("api/member/my_demand_apply" in server.calls())
    }

    /**
     * Searches the tree depth first and returns the first DatePicker found, or null when there is
     * none.
     */
    private fun findDatePicker(view: View): DatePicker? = when (view) {
        is DatePicker -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findDatePicker(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

}
