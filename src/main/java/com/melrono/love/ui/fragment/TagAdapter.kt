/*
 * Shows short labels in a list, choosing one of several layouts by each item's type and putting
 * the item's content into the row's text view. TaskAdapter builds TagListBean lists using the type
 * constants in the companion. Only items of type 3 react to a tap, and they pass their content to
 * the adapter listener in a Bundle.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.melrono.love.R
import com.melrono.love.bean.TagListBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder

class TagAdapter : BaseCompleteRecyclerAdapter<TagListBean> {

    constructor(context: Context) : super(context)

    constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(
        context,
        listener
    )

    /**
     * Every type a TagListBean may carry needs a layout here, because getItemViewType returns the
     * bean's type unchanged.
     */
    override fun setItemLayout() {
        super.setItemLayout()

        addItemLayout(
            TAG_ITEM_TYPE_6,
            R.layout.item_home_child_list7
        )
        addItemLayout(
            TAG_ITEM_TYPE_5,
            R.layout.item_home_child_list6
        )
        addItemLayout(
            TAG_ITEM_TYPE_4,
            R.layout.item_home_child_list5
        )
        addItemLayout(
            TAG_ITEM_TYPE_0,
            R.layout.item_home_child_list1
        )
        addItemLayout(
            TAG_ITEM_TYPE_1,
            R.layout.item_home_child_list2
        )
        addItemLayout(
            TAG_ITEM_TYPE_2,
            R.layout.item_home_child_list3
        )

        addItemLayout(
            TAG_ITEM_TYPE_3,
            R.layout.item_home_child_list4
        )
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the bean's own type field. For example, a bean of type 4 is drawn with
        // item_home_child_list5.
        return datas[position].type
    }

    override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: TagListBean) {
        // Every registered layout is read through the same tv_content id, so each of them must
        // contain that view.
        var tvContent = holder.getViewById(R.id.tv_content) as TextView
        tvContent.text = item.content
        if (item.type == TAG_ITEM_TYPE_3) {
            // Only type 3 rows get a click handler. The bundle carries the tag text under the key
            // content, and the action code is 0.
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("content", item.content)
                listener?.onInteractionAdapter(0, bundle)
            }
        }
    }


    companion object {
        /**
         * These values are the view types used both here and in TaskAdapter, so changing one
         * changes which layout a tag is drawn with.
         */
        const val TAG_ITEM_TYPE_0 = 0;
        const val TAG_ITEM_TYPE_1 = 1;
        const val TAG_ITEM_TYPE_2 = 2;
        const val TAG_ITEM_TYPE_3 = 3;
        const val TAG_ITEM_TYPE_4 = 4;
        const val TAG_ITEM_TYPE_5 = 5;
        const val TAG_ITEM_TYPE_6 = 6;
        const val TAG_ITEM_TYPE_7 = 7;
    }
}
