/*
 * Shows a paged list of the user's demands in one of two modes, chosen by an Intent extra: demands
 * the user posted, or demands the user applied for. The mode is stored in mType and decides both
 * the title and which endpoint request calls. Each request launches a coroutine on the main
 * dispatcher, passes page and limit to the API through handleRequest, wraps every demand in a
 * CommonItem of view type 0 and gives the page to refreshData. PageAdapter fills each row with the
 * demand's text, a horizontal row of tags built from its status, and a click that opens
 * BusinessDetailsActivity.
 */
package com.melrono.love.ui.activity.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.DemandDetailBean
import com.melrono.love.bean.TagListBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.fragment.BusinessListTagAdapter
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.CommonItem
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.buildins.UIUtil

class MyBusinessActivity : BaseListActivity<CommonItem<DemandDetailBean>>() {

    companion object {


        /**
         * Mode for the user's own demands; it is also what a missing extra gives, since onCreate
         * reads "type" with a default of 0.
         */
        const val TYPE_MY_DEMANDS = 0

        /**
         * Mode for applied demands; request and buildTitleBar only compare against
         * TYPE_MY_DEMANDS, so any non-zero value behaves like this one.
         */
        const val TYPE_MY_BIDS = 1

        /**
         * Puts the mode under the key "type", the same key onCreate reads back.
         */
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, MyBusinessActivity::class.java)
            intent.putExtra(
                "type",
                type
            )
            context.startActivity(
                intent
            )

        }
    }


    /**
     * Current mode, read by buildTitleBar and request.
     */
    var mType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so mType is already set when the base class's setup runs.
        mType = intent.getIntExtra("type", 0)
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        // Adds an 11dp gap above the first row; on a screen with density 3.0 this comes to about
        // 33px.
        mRecyclerView.setPadding(0, UIUtil.dip2px(getContext(), 11.0), 0, 0)
    }

    /**
     * Only TYPE_MY_DEMANDS gets the first title; every other mode value gets the second.
     */
    override fun buildTitleBar(): ITitleBar? {
        val bar = DefaultTitleBar(getContext())
        bar.setFitsSystemWindows(true);
        if (mType == TYPE_MY_DEMANDS) {
            bar.setTitleText("我的任务")
        } else {
            bar.setTitleText("我的接单")
        }

        return bar
    }

    override fun buildAdapter(): BaseRecyclerAdapter<CommonItem<DemandDetailBean>> {
        return PageAdapter(
            getContext()
        )
    }


    override fun request(pageIndex: Int, pageSize: Int) {
        // TYPE_MY_DEMANDS loads the user's own demands; any other value loads the demands the user
        // applied for, whose entries wrap the demand in MyOrderBean.
        if (mType == TYPE_MY_DEMANDS) {

            launch(Dispatchers.Main) {
                val map = ArrayMap<String,Any>()
                // Page index and size come straight from the base list class and are sent
                // unchanged as page and limit.
                map["page"] = pageIndex
                map["limit"] = pageSize
                val response =
                    handleRequest({ AppNetManage.getApi(AppNetService::class.java).getMyDemand(map) })
                // When handleRequest yields null, no refreshData call is made and the list keeps
                // what it showed.
                if (response != null) {
                    if (response.isSuccessShowError()) {
                        // A null list still refreshes with an empty page.
                        val data = response.data
                        val list = ArrayList<CommonItem<DemandDetailBean>>()
                        data?.let {
                            for (bean in it) {
                                // View type 0 is used for every row; types 0 and 1 map to the same
                                // layout in PageAdapter.
                                list.add(CommonItem(bean, 0))
                            }
                        }
                        refreshData(list);
                    } else {
                        refreshData(ArrayList<CommonItem<DemandDetailBean>>())
                    }
                }
            }
        } else {
            launch(Dispatchers.Main) {
                val map = ArrayMap<String,Any>()
                map["page"] = pageIndex
                map["limit"] = pageSize
                val response =
                    handleRequest({ AppNetManage.getApi(AppNetService::class.java).getMyDemandApply(map) })
                if (response != null) {
                    // Unlike the TYPE_MY_DEMANDS branch, a failed request here does not call
                    // refreshData.
                    if (response.isSuccessShowError()) {
                        val data = response.data
                        val list = ArrayList<CommonItem<DemandDetailBean>>()
                        data?.let {
                            for (bean in it) {
                                // Each entry is unwrapped to its demand, so both modes share one
                                // item type and one adapter.
                                list.add(CommonItem(bean.demand, 0))
                            }
                        }
                        refreshData(list);
                    }
                }
            }
        }

    }

    class PageAdapter : BaseCompleteRecyclerAdapter<CommonItem<DemandDetailBean
            >> {


        constructor(context: Context) : super(context)

        // Same as the one-argument constructor, but also hands the adapter listener to the base
        // class.
        constructor(
            context: Context,
            listener: OnAppListener.OnAdapterListener
        ) : super(
            context,
            listener
        )

        override fun setItemLayout() {
            super.setItemLayout()
            // Both registered types use item_my_business, so rows look the same whichever type
            // they carry.
            addItemLayout(0, R.layout.item_my_business)
            addItemLayout(
                1,
                R.layout.item_my_business
            )
        }

        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            item: CommonItem<DemandDetailBean>
        ) {
            val tvTitle = holder.getViewById<TextView>(R.id.tvTitle)
            val tvPrice = holder.getViewById<TextView>(R.id.tvPrice)
            val tvContent = holder.getViewById<TextView>(R.id.tvContent)
            // This id comes from the citypicker library's R class; it must be the id the nested
            // list has in item_my_business.
            val recyclerView = holder.getViewById<RecyclerView>(com.zaaach.citypicker.R.id.recyclerView)
            tvTitle.text = item.data.title
            // Price followed by a fixed suffix; a price of 50 shows as "50/赏金".
            tvPrice.text = "${item.data.price}/赏金"
            tvContent.text = item.data.content

            val context = getContext()
            // A fresh tag adapter and layout manager are set on every bind, so a recycled row
            // never shows the previous item's tags.
            val adapter = BusinessListTagAdapter(context)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val list = ArrayList<TagListBean>()
            // The first two tags are the same for every item; only the third depends on status.
            list.add(TagListBean(BusinessListTagAdapter.TAG_ITEM_TYPE_0, "招标"))
            list.add(TagListBean(BusinessListTagAdapter.TAG_ITEM_TYPE_1, "PS"))
            // Only statuses 0, 1 and 2 add a third tag; any other value, for example 3, leaves the
            // row with two tags.
            if (item.data.status == 0) {
                list.add(TagListBean(BusinessListTagAdapter.TAG_ITEM_TYPE_2, "审核中"))
            } else if (item.data.status==1) {// 匹配中 0：待审核 1：审核通过(匹配中) 2：审核拒绝(匹配不通过)
                list.add(TagListBean(BusinessListTagAdapter.TAG_ITEM_TYPE_2, "匹配中"))

            } else if (item.data.status==2) {

                list.add(TagListBean(BusinessListTagAdapter.TAG_ITEM_TYPE_2, "匹配不通过"))
            }
            adapter.setDatas(list)
            adapter.notifyDataSetChanged()
            // The listener is replaced on each bind and captures this item, so a recycled row
            // opens the demand it now shows, with its id passed as a string.
            holder.itemView.setOnClickListener {
                BusinessDetailsActivity.startActivity(getContext(), item.data.demand_id.toString())
            }

        }
    }
}
