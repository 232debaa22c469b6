/*
 * Shows TagListBean items as text tags in a recycler list and styles each tag by its type. All
 * three type constants share the single layout registered in setItemLayout. On bind, each tag gets
 * its text plus a background drawable and text colour chosen by item.type.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.widget.TextView
import com.melrono.love.R
import com.melrono.love.bean.TagListBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder

class BusinessListTagAdapter : BaseCompleteRecyclerAdapter<TagListBean> {
    companion object{
        const val TAG_ITEM_TYPE_0 =0
        const val TAG_ITEM_TYPE_1 =1
        const val TAG_ITEM_TYPE_2 =2
    }
    constructor(mContext: Context) : super(mContext) {
    }
    /**
     * Passes the listener through to the base adapter, which handles item events; the other
     * constructor has no listener.
     */
    constructor(mContext:Context,onListener: OnAppListener.OnAdapterListener):super(mContext,onListener){

    }

    override fun setItemLayout() {
        // Only this one layout is registered, so the type constants act as style keys and not as
        // separate view types.
        addItemLayout(TAG_ITEM_TYPE_0, R.layout.item_business_tag_list)
    }

    override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: TagListBean) {
        val content = holder.getViewById<TextView>(R.id.tv_content)
        content.text = item.content
        // A type outside 0 to 2 matches no branch, so the view keeps whatever background and
        // colour it already had, including those left from an earlier row.
        when(item.type){
            TAG_ITEM_TYPE_0->{
                content.setBackgroundResource(R.drawable.shape_ecfffc_2)
                content.setTextColor(-0xff2728)
            }
            TAG_ITEM_TYPE_1->{
                content.setBackgroundResource(R.drawable.shape_fff9df_2)
                content.setTextColor(-0x5800)
            }
            TAG_ITEM_TYPE_2->{
                content.setBackgroundResource(R.drawable.shape_f6f6f6_2)
                content.setTextColor(-0x525253)
            }
        }
        content.text = item.content
    }


}
