/*
 * Shows a system-notification screen with two tabbed pages under a title bar, both pages being
 * OtherTaskFragment instances. onCreate sets the status bar look and turns refresh off, and
 * buildTitleBar supplies the title. request fills a ViewPager2 with the pages, ties a
 * MagicIndicator tab strip to it through TabUtils, and then ends the refresh state. The pager and
 * the indicator come from the layout given by buildContentLayout2.
 */
package com.melrono.love.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.melrono.love.R
import com.melrono.love.ui.fragment.OtherTaskFragment
import com.melrono.love.utils.TabUtils
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import net.lucode.hackware.magicindicator.MagicIndicator

class SystemMsgActivity : BaseRefreshActivity() {

    companion object {
        /**
         * Starts the screen with no extras, since it reads none.
         */
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    SystemMsgActivity::class.java
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this,0)
        AppUtils.setStatusContentColorBar(this,true)
        // Pulling down cannot start a refresh. request ends with finishRefresh, so no refresh
        // state stays open.
        mRefreshLayout.setEnableRefresh(false)

    }
    override fun buildTitleBar(): ITitleBar? {
        val titleBar = DefaultTitleBar(this)
        // Fitting system windows keeps the bar clear of the status bar that onCreate made
        // transparent.
        titleBar.setFitsSystemWindows(true)
        titleBar.setTitleText("系统通知")
        return titleBar
    }

    override fun request() {
        val fragments :MutableList<Fragment> = ArrayList()
        fragments.add(OtherTaskFragment())
        fragments.add(OtherTaskFragment())
        val stringList :MutableList<String> = ArrayList()
        stringList.add("岗位任务")
        stringList.add("其他消息")
        // The adapter hands out the fragment objects built above by position, so position 0 is the
        // first tab.
        findViewById<ViewPager2>(R.id.viewpager2).adapter=object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // The tab labels come from stringList, while the page count comes from fragments: one page
        // a tab.
        TabUtils.getSystemMsgTab(context, findViewById<MagicIndicator>(R.id.indicator),stringList,findViewById<ViewPager2>(R.id.viewpager2),
            Color.BLACK, Color.BLACK, 14, true)
        // With the limit equal to the page count, 2 here, both pages stay created while the user
        // switches tabs.
        findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = fragments.size

        // Opens on the first tab without a scroll animation.
        findViewById<ViewPager2>(R.id.viewpager2)?.setCurrentItem(0, false)
        finishRefresh()
    }

    override fun buildContentLayout2(): Int {
        return R.layout.activity_system_msg
    }

    override fun buildContentLayout(): Int {
        return -1
    }
}
