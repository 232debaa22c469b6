/*
 * Builds a three-page tabbed screen. A fixed list of tab beans becomes two parallel lists, one of
 * titles and one of page fragments. The fragments go to a ViewPager2 through a
 * FragmentStateAdapter, and TabUtils binds the titles to that pager through the indicator view.
 * Setup runs from onViewCreated because it needs requireView() to reach the layout named by
 * getLayoutId.
 */
package com.melrono.love.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.melrono.love.R
import com.melrono.love.ui.activity.my.TabTypeBean
import com.melrono.love.utils.TabUtils
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

class BusinessFragment : BaseFragment() {

    companion object {
        val TAG = "BusinessFragment"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The order of beans sets both tab order and page order, and each bean's id picks its page
        // type.
        val list = ArrayList<TabTypeBean>()
        list.add(TabTypeBean("0","我要接单赚钱"))
        list.add(TabTypeBean("1","牛人榜"))
        list.add(TabTypeBean("2","快速发布需求"))
        val fraglist = ArrayList<Fragment>()
        val tablist = ArrayList<String>()
        // Titles and fragments are added in the same pass, so index i in tablist always labels
        // index i in fraglist; any id other than "0" or "1" gets the publish page.
        for (i in list.indices){
            val bean = list[i]
            tablist.add(bean.content)
            if(bean.id=="0"){
                fraglist.add(MyBusinessFragment())
            }else if(bean.id=="1"){
                fraglist.add(RankingFragment())
            }else{
                fraglist.add(PublishBusinessFragment.getFragment())
            }
        }

        // The adapter returns the prebuilt instances instead of creating new ones, so each
        // position stays tied to one fragment object.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).adapter =object :FragmentStateAdapter(this@BusinessFragment){
            override fun getItemCount(): Int {
                return fraglist.size
            }

            override fun createFragment(position: Int): Fragment {
                return fraglist[position]
            }
        }


        // Receives the same titles list and the same pager, which keeps the tab labels in step
        // with the pages.
        TabUtils.getBusinessTab(requireContext(),requireView().findViewById(R.id.indicator),
            tablist,requireView().findViewById<ViewPager2>(R.id.viewpager2),Color.BLACK,Color.BLACK,
            18,false)

        // With three pages this limit is 3, so every page stays attached and is never rebuilt when
        // it leaves the screen.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = fraglist.size
        // Opens on the first tab with no scroll animation.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).setCurrentItem(0,false)

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_business
    }
}
