package com.melrono.love.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.melrono.love.R
import com.melrono.love.ui.activity.my.ShopListFragment
import com.melrono.love.ui.activity.my.TabTypeBean
import com.melrono.love.utils.TabUtils
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_main_circle.*

class MainCircleFragment :
    BaseFragment() {

    var fragments: ArrayList<Fragment>? = arrayListOf()

    companion object {
        val TAG = "MainCircleFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

        // Tab order fixes page order: index 0 is the CircleFragment, which onHiddenChanged relies
        // on.
        val userTabs = arrayListOf<TabTypeBean>()
        userTabs.add(TabTypeBean("0", "圈子"))
        userTabs.add(TabTypeBean("1", "福利社"))
        userTabs.add(TabTypeBean("2", "资讯"))

        val tabs = arrayListOf<String>()
        // A view made again for the same fragment builds its pages again, not three more.
        fragments?.clear()
        userTabs.forEach {
            tabs.add(it.content)
            if (it.id == "0") {
                fragments?.add(
                    CircleFragment.getFragment("1")
                )
            } else if (it.id == "1") {
                fragments?.add(
                    ShopListFragment.getFragment("3")
                )
            } else {
                fragments?.add(
                    FindFragment()
                )
            }
        }

        // createFragment hands back the instances built above, so each page keeps the same object
        // that onHiddenChanged stops.
        viewpager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments!!.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments!![position]
            }

        }

        TabUtils.getBusinessTab(
            requireContext(),
            indicator,
            tabs,
            viewpager2,
            0xFF000000.toInt(),
            0xFF000000.toInt(),
            18,
            false
        )
        // Keeping all pages offscreen (three here) means none is rebuilt while swiping between
        // tabs.
        viewpager2.offscreenPageLimit = fragments!!.size

        viewpager2.setCurrentItem(0, false)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_circle

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // When this fragment is hidden, audio and video in the circle page that the pager shows are
        // stopped so they do not keep playing in the background; after a restore the pager holds
        // its restored pages, not the ones in fragments.
        if (hidden) {
            (childFragmentManager.fragments.firstOrNull { it is CircleFragment } as CircleFragment?)?.apply {
                this.stopAudio()
                this.stopVideo()
            }
        }

    }


}
