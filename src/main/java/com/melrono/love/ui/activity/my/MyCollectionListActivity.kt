/*
 * Shows a paged list of collected jobs and reloads it from the first page when a
 * refresh-collection event arrives. The base list activity gets its parts through the override
 * hooks: CollectionAdapter for rows, PageAdapterError for the empty or error view, and a grid item
 * decoration. request fetches one page through getCollectList on the main dispatcher and passes
 * the response data to refreshData only when the response succeeds. Each row shows a job's name,
 * its price and a horizontal strip of its tags.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.CollectionBean
import com.melrono.love.bean.TagListBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.home.TaskListActivity
import com.melrono.love.ui.fragment.TagAdapter
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.RecyclerAdapterError
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyCollectionListActivity : BaseListActivity<CollectionBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
    }

    override fun buildAdapter(): BaseRecyclerAdapter<CollectionBean> {
        return CollectionAdapter(context)
    }

    override fun onEvent(event: BaseEventBusBean) {
        super.onEvent(event)
        if (event is BaseEventBusBean.refreshUserMyCollectionListBean) {
            // pageIndex is reset before the request, so a refresh always reloads page 1 instead of
            // the page reached by earlier paging.
            pageIndex = 1
            request(pageIndex, pageSize)
        }
    }
    override fun buildAdapterError(): RecyclerAdapterError {
        // The wrapper receives the activity's mAdapter, and PageAdapterError hands every non-error
        // view type back to the adapter it wraps.
        return PageAdapterError(mAdapter)
    }

    /**
     * Error view wrapper that inflates item_collection_error for the error view type and fills it
     * in only for state -1.
     */
    class PageAdapterError(adapter: RecyclerView.Adapter<*>) :
        RecyclerAdapterError(adapter) {
        /**
         * 说明：创建holder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type TYPE_ERROR is the only one given the error layout; every other type is
            // passed through to the wrapped adapter.
            return if (viewType != RecyclerAdapterError.TYPE_ERROR)
                mAdapter.onCreateViewHolder(parent, viewType)
            else {
                BaseViewHoder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_collection_error,
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * 说明：绑定数据
         */
        override fun onBindErrorHolder(holder: BaseViewHoder, position: Int) {
            if (state == -1) {
                // TextUtils.isEmpty treats null as empty, so a null or blank errorString falls
                // back to the fixed text, while any other value is shown as given.
                holder.setText(
                    R.id.tv1,
                    if (TextUtils.isEmpty(errorString)) "暂无内容" else errorString
                )

                holder.getViewById<View>(R.id.tv_button).setOnClickListener {
                    // The button uses the row view's context because this nested class keeps no
                    // reference to the activity, and it passes the fixed argument "2".
                    TaskListActivity.startActivity(holder.itemView.context,"2")
                }
            }
        }
    }

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(this).apply {
            fitsSystemWindows = true
            setTitleText("我的收藏")
        }
    }

    override fun request(pageIndex: Int, pageSize: Int) {
        launch(Dispatchers.Main) {
            // The map becomes the request's page and limit values, for example page 1 and pageSize
            // after a refresh event.
            val customMap = ArrayMap<String, Any>();
            customMap["page"] = pageIndex;
            customMap["limit"] = pageSize;
            // refreshData is skipped when handleRequest yields null or isSuccessShowError fails,
            // so the list already on screen stays as it is.
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getCollectList(customMap)
            }
            if (response!= null && response.isSuccessShowError() ) {
                refreshData(response.data)
            }
        }

    }

    override fun buildItemDecoration(): RecyclerView.ItemDecoration {
        // Spacing is 12dp converted to pixels by dip2px, and the column count comes from the base
        // class's mColumnCount.
        return ItemDecorationGrid(mColumnCount, dip2px(12f), true)
    }

    override fun buildErrorString(): String {
        return "空空如也～～"
    }

    override fun showErrorPage(): Boolean {
        return true;
    }
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    MyCollectionListActivity::class.java
                )
            )
        }
    }

    /**
     * Row adapter with one item layout at view type 0. Each bind also fills the row's nested tag
     * list.
     */
    class CollectionAdapter : BaseCompleteRecyclerAdapter<CollectionBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(
            context,
            listener
        )

        override fun setItemLayout() {
            super.setItemLayout()
            // Registers item_task_collectionlist_list1 under view type 0 after the layouts the
            // base class registers.
            addItemLayout(0, R.layout.item_task_collectionlist_list1)

        }

        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: CollectionBean) {
            val title = holder.getViewById<TextView>(R.id.textView9);
            val price = holder.getViewById<TextView>(R.id.textView7);
            val rv = holder.getViewById<RecyclerView>(R.id.recyclerView);
            title.text = item.job.job_name;
            // The price is job_price with a fixed unit suffix added, so a job_price of "50" shows
            // as "50元/其他".
            price.text = item.job.job_price+"元/其他";
            // A new TagAdapter and layout manager are attached on every bind, so a recycled row
            // never keeps the tags of the item it showed before.
            val adapter = TagAdapter(context)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val data = ArrayList<TagListBean>();
            // Null or empty tag lists give an empty tag row; each tag string is wrapped as
            // TagListBean(TAG_ITEM_TYPE_1, tag).
            if(!item.job.tags.isNullOrEmpty()){
                for (tag in item.job.tags) {
                    data.add(TagListBean(TagAdapter.TAG_ITEM_TYPE_1,tag))
                }
            }
            adapter.setDatas(data)
            adapter.notifyDataSetChanged()
            holder.itemView.setOnClickListener {

            }
        }

    }
}
