/*
 * Shows a four-tab pager of order lists, one OrderListFragment for each status id from "0" to "3",
 * and opens on the tab whose id matches the "id" extra set by startActivity. Pull-to-refresh is
 * switched off in onCreate. request builds the tab titles, the fragments, the ViewPager2 adapter
 * and the tab indicator, then ends the refresh state.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.melrono.love.R
import com.melrono.love.ui.fragment.OrderListFragment
import com.melrono.love.utils.TabUtils
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.android.synthetic.main.activity_system_msg.*

class OrderActivity : BaseRefreshActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        mRefreshLayout.setEnableRefresh(false)
    }

    override fun buildContentLayout(): Int {
        return -1
    }



    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(this).apply {
            fitsSystemWindows = true
            setTitleText("我的报名")
        }
    }

    override fun buildContentLayout2(): Int {
        return R.layout.activity_system_msg
    }



    override fun request() {
        // A null or unmatched id leaves index at 0, so the first tab opens. An id of "2", for
        // example, selects index 2.
        val id=intent.getStringExtra("id")
        val titles = mutableListOf<TabTypeBean>()
        titles.add(TabTypeBean("0", "全部"))
        titles.add(TabTypeBean("1", "已报名"))
        titles.add(TabTypeBean("2", "已录取"))
        titles.add(TabTypeBean("3", "已结束"))
       var index = 0;
        val fragments = java.util.ArrayList<Fragment>()
        val tabTitles = mutableListOf<String>()
        for ((i, tabTypeBean) in titles.withIndex()) {
            if(tabTypeBean.id==id){
                index=i
            }
            tabTitles.add((tabTypeBean.content))
            // Titles and fragments are added in the same loop, so pager position i always matches
            // tab title i.
            fragments.add(OrderListFragment.getFragment(tabTypeBean.id))
        }
        viewpager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        TabUtils.getSystemMsgTab(context!!,indicator,tabTitles,viewpager2,Color.BLACK,
            Color.BLACK,14,true)
        // The offscreen limit equals the page count, so all four fragments stay alive once they
        // are created.
        viewpager2.offscreenPageLimit = fragments.size;
        // The jump to the chosen tab runs without animation, after the adapter and the indicator
        // are attached.
        viewpager2.setCurrentItem(index,false)
        finishRefresh()
    }

    companion object{
        fun startActivity(context: Context,id:String) {
            // id is the tab status id that request matches against the TabTypeBean ids.
            var intent=Intent(context, OrderActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
}
