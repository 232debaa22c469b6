/*
 * Shows one category of orders as a paged list, where each row's button opens a merchant-contact
 * dialog for that order. getFragment puts the category id into the arguments, onAttach reads it
 * back into mId, and every page request sends it as the type parameter. The base list fragment
 * calls request with a page index and size and receives the rows through refreshData. PageAdapter
 * binds the job title, price, work address and an order-state label. It hands the tapped order
 * back through its listener as a Bundle, which buildAdapter turns into the dialog's arguments.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.my.OrderBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.view.ContactMerchantWindow
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment
import kotlinx.android.synthetic.main.fragment_order_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderListFragment : BaseListFragment<OrderBean>() {

    companion object{
        /**
         * The id is stored under the key "id", the same key onAttach reads; a fragment created
         * without this method ends up with a null mId.
         */
        fun getFragment(id : String) : OrderListFragment{
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("id" , id)
            fragment.arguments= bundle
            return fragment
        }
    }

    var mId : String ?= null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mId = arguments?.getString("id")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun showErrorPage(): Boolean {
        return true
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_type.setOnClickListener {

        }
        tv_time.setOnClickListener {

        }
    }

    override fun buildAdapter(): BaseRecyclerAdapter<OrderBean> {
        return PageAdapter(requireContext()).apply {
            setListener {pos , bundle->
                ContactMerchantWindow().apply { arguments = bundle }.show(childFragmentManager, "ContactMerchantWindow")
            }
        }
    }



    /**
     * type carries the category id and is null when no argument was given. A response that is not
     * successful is delivered as an empty page. If handleRequest returns null, refreshData is not
     * called at all.
     */
    override fun request(pageIndex: Int, pageSize: Int) {
        launch(Dispatchers.Main) {
            val params = ArrayMap<String, Any?>()
            params["page"] = pageIndex
            params["limit"] = pageSize
            params["type"] = mId
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getOrderList(params)
            }?.let {
                if (it.isSuccessShowError()) {
                    refreshData(it.data)
                } else {
                    refreshData(ArrayList())
                }
            }
        }
    }

    class PageAdapter : BaseCompleteRecyclerAdapter<OrderBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(
            context,
            listener
        )

        /**
         * Registers the single row layout under view type 0.
         */
        override fun setItemLayout() {
            super.setItemLayout()
            addItemLayout(0, R.layout.item_order_list)
        }

        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            item: OrderBean) {
            val tv_title = holder.getViewById<TextView>(R.id.tv_title)
            val tv_price = holder.getViewById<TextView>(R.id.tv_price)
            val tv_content = holder.getViewById<TextView>(R.id.tv_content)
            val tv_state = holder.getViewById<TextView>(R.id.tv_state)
            val tv_button1 = holder.getViewById<TextView>(R.id.tv_button1)
            tv_title.text = item.job.job_name
            // The price text is job_price with a fixed unit suffix appended, so "50" becomes
            // "50元/其他".
            tv_price.text = item.job.job_price + "元/其他"
            // Rows whose job has no address show a fixed placeholder instead of the
            // province-city-area string.
            if (item.job.isAddress()) {
                tv_content.text = item.job.getProvinceCityAreaString()
            } else {
                tv_content.text = "不限工作地址"
            }

            // an empty type is shown with the first state's style
            item.type?.takeIf {
                it.isNotEmpty()
            }?.let {
                // Only "1", "2" and "3" set the label. Any other non-empty value matches no
                // branch, but the lambda still yields Unit, so the elvis fallback does not run and
                // the label keeps whatever the view already showed.
                when (item.type) {
                    "1" -> {
                        tv_state.setText("待录取")
                        tv_state.setBackgroundResource(R.drawable.shape_e16e71_100)
                        tv_state.setTextColor(-0x1e918f)
                    }
                    "2" -> {
                        tv_state.setText("已录取")
                        tv_state.setBackgroundResource(R.drawable.shape_2000d8d8_100)
                        tv_state.setTextColor(-0xa72a68)
                    }
                    "3" -> {
                        tv_state.setText("已结束")
                        tv_state.setBackgroundResource(R.drawable.shape_f6f6f6_100)
                        tv_state.setTextColor(-0x8a8a8b)
                    }
                }
            }?: let{
                tv_state.setText("待录取")
                tv_state.setBackgroundResource(R.drawable.shape_e16e71_100)
                tv_state.setTextColor(-0x1e918f)
            }

            tv_button1.setOnClickListener {
                val bundle = Bundle().apply {
                    // The whole order goes in under "data", so OrderBean must be Serializable for
                    // putSerializable to accept it.
                    putSerializable("data", item)
                }
                listener.onInteractionAdapter(0,bundle)
            }
        }

    }

    override fun buildItemDecoration(): RecyclerView.ItemDecoration {
        // Spacing is 12dp converted to pixels, and the column count comes from the base class's
        // mColumnCount.
        return ItemDecorationGrid(mColumnCount, dip2px(12F), true)
    }

}
