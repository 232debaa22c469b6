/*
 * Shows a task list on top of BaseListFragment: buildAdapter supplies PageAdapter, and each
 * request call hands the base class a fixed list of two default BlankListBean items through
 * refreshData, so every page shows the same two rows with the same text.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.melrono.love.R
import com.melrono.love.bean.BlankListBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment

/**
 * 找任务
 */
class OtherTaskFragment : BaseListFragment<BlankListBean>() {


    companion object {
        val TAG = "OtherTaskFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }

    override fun buildAdapter(): BaseRecyclerAdapter<BlankListBean> {
        // context!! throws if the fragment is not attached to a context when the base class asks
        // for its adapter.
        return PageAdapter(context!!)
    }

    override fun request(pageIndex: Int, pageSize: Int) {
        // pageIndex and pageSize are not used, so every call produces the same two entries
        // whichever page is asked for.
        val arrayList = ArrayList<BlankListBean>()
        arrayList.add(BlankListBean())
        arrayList.add(BlankListBean())
        refreshData(arrayList)

    }


    class PageAdapter : BaseCompleteRecyclerAdapter<BlankListBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener)

        override fun setItemLayout() {
            super.setItemLayout()
            // After the base setup, item_othertask_list is registered as the layout for view type
            // 0.
            addItemLayout(0, R.layout.item_othertask_list)
        }

        /**
         * The item is never read, so every row gets the same fixed title and description.
         */
        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: BlankListBean) {
            var tvTaskName = holder.getViewById(R.id.tv_task_name) as TextView
            var tvTaskDes = holder.getViewById(R.id.tv_task_des) as TextView

            tvTaskName.text = "播音主持"
            tvTaskDes.text = "月薪6000+起,在“影视广告公司做兼职主播”想了解一下吗？"
        }
    }

}
