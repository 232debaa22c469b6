/*
 * Builds a pager of eight BusinessListFragment pages, one for each fixed category bean, with the
 * bean titles shown in the indicator through TabUtils.getHomeTab. onViewCreated runs initListener,
 * initData and requestData in that order. Only initData sets the lateinit fragments list, so it
 * must run before anything reads that list. Swiping between pages is turned off.
 */
package com.melrono.love.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.melrono.love.R
import com.melrono.love.ui.activity.my.TabTypeBean
import com.melrono.love.utils.TabUtils
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_business_list.*

class MyBusinessFragment :
    BaseFragment() {
    companion object {
        val TAG = "HomeFragment"
    }

    // This is set only in initData; reading it before onViewCreated has run initData throws
    // UninitializedPropertyAccessException.
    lateinit var fragments: ArrayList<BusinessListFragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
        requestData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_business_list

    private fun initData() {

        // The order of these beans fixes both the page order and the tab titles; id "0" is the
        // first, default page.
        val tabs = arrayListOf<TabTypeBean>().apply {
            add(TabTypeBean("0", "全部"))
            add(TabTypeBean("1", "配音"))
            add(TabTypeBean("2", "PS"))
            add(TabTypeBean("3", "剪辑PR"))
            add(TabTypeBean("4", "原画"))
            add(TabTypeBean("5", "自媒体"))
            add(TabTypeBean("6", "IT互联网"))
            add(TabTypeBean("7", "其他"))
        }

        // A new list is made on each call, so a rebuilt view gets eight pages rather than sixteen.
        fragments = arrayListOf<BusinessListFragment>()

        val titles = arrayListOf<String>()
        tabs.forEach { tab ->
            titles.add(tab.content)
            fragments.add(
                BusinessListFragment.getFragment(tab)
            )
        }


        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }

        TabUtils.getHomeTab(
            requireContext(),
            indicator,
            titles,
            viewPager2,
            0xFF000000.toInt(),
            0xFF000000.toInt(),
            14,
            false
        )

        // The limit equals the page count (8), so once built, every page stays created instead of
        // being dropped when off screen.
        viewPager2.offscreenPageLimit = fragments.size
        viewPager2.setCurrentItem(0, false)

        // Swipe gestures are disabled, so pages change only through calls such as setCurrentItem.
        viewPager2.isUserInputEnabled = false
    }

    fun initListener() {
    }

    private fun requestData() {
    }
}
