/*
 * Shows one category's tasks as a grid list. getFragment stores a TabTypeBean in the arguments
 * under "bean", and onAttach reads it back into mTabTypeBean. The base list then calls request
 * with a page index and size. request builds the query from those and the bean's id, fetches home
 * data on the main dispatcher and passes the list to refreshData.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melrono.love.app.handleRequest
import com.melrono.love.bean.TaskBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.my.TabTypeBean
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeListFragment : BaseListFragment<TaskBean>() {

    lateinit var mTabTypeBean: TabTypeBean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Precondition: the fragment must be made through getFragment; without a TabTypeBean under
        // "bean", this cast throws when the fragment attaches.
        mTabTypeBean = arguments?.getSerializable("bean") as TabTypeBean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRefreshLayout.setEnableRefresh(false)

        //设置没有惯性滑动
        mRefreshLayout.setEnableOverScrollBounce(false)
        mRefreshLayout.setEnableOverScrollDrag(false)
    }

    override fun buildAdapter(): BaseRecyclerAdapter<TaskBean> {
        return TaskAdapter(requireContext())
    }

    override fun request(pageIndex: Int, pageSize: Int) {
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["page"] = pageIndex;
            map["limit"] = pageSize;
            // Id "0" sends no cate_id, so the query is unfiltered; a bean with id "3" adds cate_id
            // "3" beside page and limit.
            if (mTabTypeBean.id != "0") {
                map["cate_id"] = mTabTypeBean.id
            }
            val homeData = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getHomeData(map)
            }
            // A null result ends the call with the list left unchanged.
            if (homeData == null) {
                return@launch
            }
            // An unsuccessful response also returns early, before refreshData.
            if (!homeData.isSuccessShowError()) {
                return@launch
            }
            // A missing or empty list still goes to refreshData as an empty list, so the base list
            // gets a result for this page.
            if (homeData.data?.list.isNullOrEmpty()) {
                refreshData(arrayListOf())
            } else {
                // Every item is given type 0 before it reaches the adapter.
                homeData.data?.list!!.forEach {
                    it.type = 0
                }
                refreshData(homeData.data?.list)
            }
        }
    }

    override fun buildItemDecoration(): RecyclerView.ItemDecoration {
        return ItemDecorationGrid(
            mColumnCount,
            dip2px(12f),
            true
        )
    }

    companion object {
        fun getFragment(bean: TabTypeBean): HomeListFragment {
            val fragment = HomeListFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showErrorPage(): Boolean {
        return true
    }

}
