/*
 * Robolectric tests for the points shop, the daily sign-in window and the article list and detail,
 * run against the stub server. Shop tests reach the product list through the ShopListFragment that
 * ShopListActivity holds under ShopListFragment.TAG, tap hand-bound rows and drive the AlertDialog
 * each tap opens. The points shown in tv_price confirm that a redeem went through. Sign-in state
 * is read from the drawable resource the button's background was created from, and article detail
 * from the HTML loaded into the WebView.
 */
package com.melrono.love

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.find.FindDetailsActivity
import com.melrono.love.ui.activity.my.ShopListActivity
import com.melrono.love.ui.activity.my.ShopListFragment
import com.melrono.love.ui.fragment.FindFragment
import com.melrono.love.ui.view.SignInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The points shop, the daily sign-in and the information articles. */
class ShopFindTest : AppTestBase() {

    /**
     * Opens a fresh shop screen on each call, taken through setup() to visible.
     */
    private fun shop(): ShopListActivity = Robolectric.buildActivity(ShopListActivity::class.java).setup().get()

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.RecyclerView)!!

    /**
     * The product list sits in the fragment under ShopListFragment.TAG, so it is found through the
     * activity's fragment manager.
     */
    private fun ShopListActivity.products() = supportFragmentManager.findFragmentByTag(ShopListFragment.TAG)!!.list()

    /** Taps the product with this title, as the user does, and returns the confirm dialog. */
    private fun ShopListActivity.tapProduct(title: String): AlertDialog {
        val list = products()
        val adapter = list.adapter!!
        // Binds every position with view type 0 and keeps the first row whose tv_shop_name
        // matches. first throws if no product has that title.
        val row = (0 until adapter.itemCount).map { adapter.onCreateViewHolder(list, 0).also { h -> adapter.onBindViewHolder(h, it) }.itemView }
            .first { it.findViewById<TextView>(R.id.tv_shop_name)!!.text.toString() == title }
        row.performClick()
        // The tap's confirm dialog is the latest one shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun ShopListActivity.points() = findViewById<TextView>(R.id.tv_price)!!.text.toString()

    @Test
    fun redeemingAsksFirstThenSpendsThePoints() {
        val session = signIn()
        // Signing in once through the API gives 10 points, which the shop must show.
        post("api/member/sign", emptyMap<String, Any>(), session.token)
        val shop = shop()
        waitUntil("products") { shop.products().adapter!!.itemCount == 5 && shop.points() == "10" }

        var confirm = shop.tapProduct("手机支架")
        assertEquals("确定兑换当前商品吗? ", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Cancelling the confirm dialog must not send a redeem request.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !confirm.isShowing }
        assertFalse("api/member/redeem" in server.calls())

        confirm = shop.tapProduct("手机支架")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Points drop from 10 to 0 after the redeem, so the shown points confirm both the redeem
        // and the reload.
        waitUntil("redeem and reload") { shop.points() == "0" }
        val row = shop.products().let { list -> list.adapter!!.onCreateViewHolder(list, 0).also { list.adapter!!.onBindViewHolder(it, 0) } }
        // The reloaded first row shows the exchanged count the server reports after this redeem.
        assertEquals("37人已兑换", row.itemView.findViewById<TextView>(R.id.tv_exchanged_people)!!.text.toString())
    }

    @Test
    fun redeemingWithTooFewPointsIsRefusedByTheServer() {
        // No daily sign-in is made, so the account holds 0 points.
        signIn()
        val shop = shop()
        waitUntil("products") { shop.products().adapter!!.itemCount == 5 }
        shop.tapProduct("快充数据线").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "积分不足" }
        // The refusal leaves the points unchanged.
        assertEquals("0", shop.points())
    }

    @Test
    fun dailySignInAddsPointsOnceADayAndReloadsTheProfile() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab2Button)!!.performClick()
        // Opening the second tab loads the profile again, so at least two getUserInfo calls are
        // expected.
        waitUntil("profile") { server.calls().count { it == "api/member/getUserInfo" } >= 2 }
        val window = SignInWindow()
        window.show(main.supportFragmentManager, "SignInWindow")
        // The product request marks that the window has loaded its state.
        waitUntil("sign state") { "api/index/product" in server.calls() }
        waitUntil { true }
        val sign = window.requireView().findViewById<TextView>(R.id.tv_sign)!!
        // The background resource id shows the sign state, because the button's text is not
        // checked.
        val unsigned = shadowOf(sign.background).createdFromResId
        assertEquals(R.drawable.shape_00d8d8_5, unsigned)

        // Counts profile loads before the tap, so the reload after signing can be detected.
        val profileLoads = server.calls().count { it == "api/member/getUserInfo" }
        sign.performClick()
        waitUntil("signed") { shadowOf(sign.background).createdFromResId == R.drawable.shape_4000d8d8_10 }
        assertEquals("签到成功，积分+10", ShadowToast.getTextOfLatestToast())
        waitUntil("profile reload") { server.calls().count { it == "api/member/getUserInfo" } > profileLoads }

        // A second tap the same day still sends a request, but the server answers that the user
        // has already signed in.
        sign.performClick()
        waitUntil("second sign-in") { server.calls().count { it == "api/member/sign" } == 2 }
        waitUntil { ShadowToast.getTextOfLatestToast() == "今日已签到" }
    }

    @Test
    fun articlesListAndOpenTheirDetail() {
        signIn()
        val find = host(FindFragment())
        // frames() runs on each poll so the fragment's requests and binding can proceed; the stub
        // serves three articles.
        waitUntil("articles") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); find.list().adapter!!.itemCount == 3 }
        assertEquals("新手必读：如何接到第一单", find.requireView().findViewById<TextView>(R.id.tv_find_name)!!.text.toString())

        // Tapping ll_top starts the detail screen, and the started intent is captured for it.
        find.requireView().findViewById<View>(R.id.ll_top)!!.performClick()
        val open = shadowOf(app).nextStartedActivity!!
        assertEquals(FindDetailsActivity::class.java.name, open.component!!.className)
        // Built with the captured intent so the detail screen gets the same extras.
        val detail = Robolectric.buildActivity(FindDetailsActivity::class.java, open).setup().get()
        waitUntil("article detail") { "api/index/article_detail" in server.calls() }
        waitUntil { true }
        // The article body is loaded with loadDataWithBaseURL, so its HTML is read from the shadow
        // WebView.
        val page = shadowOf(detail.findViewById<WebView>(R.id.WebView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("先完善简历"))
    }

}
