/*
 * Exercises classes of the com.evrirex libraries under Robolectric with a paused main looper, so
 * posted work runs only when a test idles the looper or moves its clock forward. HostActivity
 * gives the tests a screen with one container. TextAdapter binds strings into a library row
 * layout. ListHost serves pages from a map and records which page indexes were requested. Each
 * test builds its own activity and checks one behaviour through views, visibility and adapter
 * counts.
 */
package com.evrirex

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrirex.ui_mvplibrary.R
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.RecyclerAdapterError
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultLoadingView
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** Rules of the com.evrirex libraries that the app's screens rest on. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LibrariesTest {

    /**
     * Returns 0 from getLayoutId and sets its own FrameLayout, which carries the CONTAINER id, as
     * the content so that views and fragments have a place to attach.
     */
    class HostActivity : BaseActivity() {
        override fun getLayoutId() = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    /**
     * Uses the library's error-row layout for ordinary rows; that layout holds the TextView tv1
     * that the rows are bound into.
     */
    class TextAdapter(activity: AppCompatActivity) : BaseCompleteRecyclerAdapter<String>(activity) {
        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: String) {
            holder.setText(R.id.tv1, item)
        }
        override fun setItemLayout() {
            addItemLayout(0, R.layout.item_recycler_error)
        }
    }

    /**
     * pages maps a page index to the list that request hands to refreshData, and a missing index
     * gives null. Page 1 starts empty, so the first load shows the error page.
     */
    class ListHost : BaseListActivity<String>() {
        val pages = mutableMapOf(1 to emptyList<String>())
        val asked = mutableListOf<Int>()
        override fun buildAdapter() = TextAdapter(this)
        override fun showErrorPage() = true
        override fun request(pageIndex: Int, pageSize: Int) {
            asked.add(pageIndex)
            refreshData(pages[pageIndex])
        }
        /**
         * Starts the library refresh layout's load-more directly, without any scrolling.
         */
        fun loadMore() = mRefreshLayout.autoLoadMore()
    }

    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    @Test
    fun titleBarShowsTitleAndBackClosesScreen() {
        val activity = host()
        val bar = DefaultTitleBar(activity)
        bar.setTitleText("意见反馈")
        assertEquals("意见反馈", bar.findViewById<TextView>(R.id.titleTV)!!.text.toString())
        bar.findViewById<View>(R.id.backButton)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * A show followed at once by hide must leave the view hidden even after two seconds. A show
     * left alone is visible within two seconds. A tap then hides the view and reports exactly one
     * action with the value asserted below.
     */
    @Test
    fun loadingViewShowsOnlyForSlowWorkAndTapReportsIt() {
        val activity = host()
        val actions = mutableListOf<Int>()
        val loading = DefaultLoadingView(activity)
        activity.findViewById<FrameLayout>(CONTAINER)!!.addView(loading)
        loading.setOnViewChangeListener(OnAppListener.OnViewListener { action, _ -> actions.add(action) })
        loading.show()
        loading.hide()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(loading.visibility == View.VISIBLE)

        loading.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, loading.visibility)
        loading.performClick()
        assertFalse(loading.visibility == View.VISIBLE)
        assertEquals(listOf(1025), actions)
    }

    /**
     * With state -1 and no data, the wrapper reports a single row, the error row carrying the text
     * that was set. After notifyState(1) and two items it reports only those items, and position 1
     * binds "b".
     */
    @Test
    fun errorAdapterShowsItsPageInPlaceOfAnEmptyList() {
        val activity = host()
        val adapter = TextAdapter(activity)
        val wrapper = RecyclerAdapterError(adapter)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

        wrapper.notifyState(-1)
        wrapper.setErrorString("空空如也～～")
        assertEquals(1, wrapper.itemCount)
        val errorRow = wrapper.onCreateViewHolder(list, wrapper.getItemViewType(0))
        wrapper.onBindViewHolder(errorRow, 0)
        assertEquals("空空如也～～", errorRow.itemView.findViewById<TextView>(R.id.tv1)!!.text.toString())

        wrapper.notifyState(1)
        adapter.setDatas(listOf("a", "b"))
        assertEquals(2, wrapper.itemCount)
        val row = wrapper.onCreateViewHolder(list, wrapper.getItemViewType(1))
        wrapper.onBindViewHolder(row, 1)
        assertEquals("b", row.itemView.findViewById<TextView>(R.id.tv1)!!.text.toString())
    }

    /**
     * The empty first page leaves only the error row. The login event makes the screen request
     * page 1 again, which now has 15 items, and load-more then asks for page 2, which adds one.
     * asked = [1, 1, 2] shows that the reload starts again at page 1.
     */
    @Test
    fun listScreenShowsTheErrorPageForAnEmptyFirstPageAndLoadsMoreAfterAFullOne() {
        val screen = Robolectric.buildActivity(ListHost::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<RecyclerView>(R.id.RecyclerView)!!
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(RecyclerAdapterError.TYPE_ERROR, list.adapter!!.getItemViewType(0))

        screen.pages[1] = List(15) { "job$it" }
        screen.pages[2] = listOf("job15")
        screen.onEvent(BaseEventBusBean.LogInEventBusBean(BaseEventBusBean.LogInEventBusBean.type_login))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(15, list.adapter!!.itemCount)
        screen.loadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(16, list.adapter!!.itemCount)
        assertEquals(listOf(1, 1, 2), screen.asked)
    }

    @Test
    fun showFragmentKeepsOneInstancePerTagAndHidesTheOthers() {
        val activity = host()
        val home = Fragment()
        val my = Fragment()
        // showFragment is called by reflection, with isAccessible set, through its (Int, Fragment,
        // String) signature.
        val show = BaseActivity::class.java.getDeclaredMethod("showFragment", Int::class.java, Fragment::class.java, String::class.java)
        show.isAccessible = true
        // The second "home" entry brings a new Fragment instance. The manager still ends with two
        // fragments and the first home is shown, so the fragment already stored under a tag is
        // kept over the new instance.
        for ((fragment, tag) in listOf(home to "home", my to "my", Fragment() to "home")) {
            show.invoke(activity, CONTAINER, fragment, tag)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        assertFalse(home.isHidden)
        assertTrue(my.isHidden)
    }

    companion object {
        /**
         * The id given to HostActivity's FrameLayout, used as the container for added views and
         * fragments.
         */
        const val CONTAINER = 0x0f00_0001
    }
}
