/*
 * Shows one demand's details with its list of applicants, and lets the user apply to it.
 * startActivity passes the demand id as an extra, onCreate stores it in mId, and both network
 * calls send it as demand_id. request() fetches the detail and hands it to setData, which fills
 * the header views and gives the applicant list to a new PageAdapter. The submit button posts an
 * apply request and closes the screen when the server answers with code 1.
 */
package com.melrono.love.ui.activity.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.app.visible
import com.melrono.love.bean.DemandDetailBean
import com.melrono.love.bean.my.DemandApplyBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationLinear
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils
import kotlinx.android.synthetic.main.activity_business_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.buildins.UIUtil
import java.text.SimpleDateFormat

class BusinessDetailsActivity : BaseRefreshActivity() {
    /**
     * The demand id from the "id" extra. It is lateinit, so reading it before onCreate assigns it
     * throws.
     */
    lateinit var mId: String
    companion object {
        /**
         * 跳转
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, BusinessDetailsActivity::class.java)
            // The key "id" must match the one onCreate reads back.
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so mId is already assigned during base-class setup and before
        // any refresh or click reads it.
        mId = intent.getStringExtra("id")
        super.onCreate(savedInstanceState)

        AppUtils.setStatusContentColorBar(this, true)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Adds a 14dp gap between applicant rows, converted to pixels for the current screen
        // density.
        recyclerView.addItemDecoration(
            ItemDecorationLinear(
                1,
                UIUtil.dip2px(context, 14.0),
                false
            )
        )
        tv_submit.setOnClickListener {
            launch(Dispatchers.Main) {
                val params = ArrayMap<String, String>()
                params["demand_id"] = mId
                // The server call runs inside handleRequest on a Main-dispatched coroutine. A null
                // result means there is nothing to act on.
                val result = handleRequest {
                    AppNetManage.getApi(AppNetService::class.java)
                        .demandApply(params)
                }
                if (result != null) {
                    if (result.isSuccessShowError()) {
                        // Only code 1 shows the toast and closes the screen. A successful result
                        // with any other code leaves the screen open and silent.
                        if (result.code == 1) {
                            ToastUtils.show("招标成功")
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun buildTitleBar(): ITitleBar {
        val defaultTitleBar = DefaultTitleBar(context)
        defaultTitleBar.isFitsSystemWindows = true
        defaultTitleBar.setTitleText("需求详情")
        return defaultTitleBar
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_business_details
    }

    /**
     * The refresh hook of BaseRefreshActivity. It fetches the demand detail for mId.
     */
    override fun request() {
        launch(Dispatchers.Main) {
            val params = ArrayMap<String, String>()
            params["demand_id"] = mId
            val result = handleRequest {
                AppNetManage.getApi(AppNetService::class.java)
                    .getDemandDetail(params)
            }
            if (result != null) {
                if (result.isSuccessShowError()) {
                    // data is force-unwrapped, so a successful response without data throws here
                    // instead of leaving the views empty.
                    setData(result.data!!)

                }
            }
            // The refresh ends once the views are filled, or the request failed.
            finishRefresh()
        }
    }


    private fun setData(data: DemandDetailBean) {
        var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // create_time is in seconds and is multiplied by 1000 to get the milliseconds that
        // SimpleDateFormat expects. For example, 60 becomes 60000 ms, one minute past the epoch,
        // shown in the device's default time zone.
        tv_date.text = simpleDateFormat.format(data.create_time * 1000)

        tv_title.text = data.title
        tv_type.text = "PS设计"
        tv_content.text = data.content
        tv_price.text = "${data.price}元"
        tv_sex.text = "${data.getSexString()}"
        tv_count.text = "${data.count}人"
        // demand_time is also in seconds and is scaled the same way.
        tv_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.demand_time*1000)
        tv_phone.text = data.phone
        tv_wx.text = data.wx
        tv_merchant.text = data.user.nick_name
        ImageShowUtils.setImgUrl(SimpleDraweeView,data.user.avatar)
        tv_state1.visible()
        tv_state2.visible()
        // A new adapter is built on each successful load, so a refresh replaces the whole
        // applicant list instead of appending to it.
        val mAdapter = PageAdapter(context)
        recyclerView.adapter = mAdapter
        mAdapter.setDatas(data.apply)
        mAdapter.notifyDataSetChanged()
    }

    class  PageAdapter : BaseCompleteRecyclerAdapter<DemandApplyBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(
            context,
            listener
        )

        override fun setItemLayout() {
            super.setItemLayout()
            // Registers a single row layout under view type 0.
            addItemLayout(0, R.layout.item_business_details)
        }

        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            item: DemandApplyBean
        ) {
            val SimpleDraweeView = holder.getViewById<SimpleDraweeView>(R.id.SimpleDraweeView)
            val tv_name = holder.getViewById<TextView>(R.id.tv_name)
            val tv_state = holder.getViewById<TextView>(R.id.tv_state)
            val tv_time = holder.getViewById<TextView>(R.id.tv_time)

            ImageShowUtils.setImgUrl(SimpleDraweeView,item.user.avatar)
            tv_name.text = item.user.nick_name
            // Status 2 shows "已中标" in red. Every other value, including 0 or an unknown code,
            // shows "投标中" in black. Both branches set all three colors because recycled rows would
            // otherwise keep the red from an earlier winning row.
            if (item.status==2){
                tv_state.text="已中标"
                tv_state.setTextColor(context.resources.getColor(R.color.color_ffff1b1b))
                tv_name.setTextColor(context.resources.getColor(R.color.color_ffff1b1b))
                tv_time.setTextColor(context.resources.getColor(R.color.color_ffff1b1b))
            }else{
                tv_state.text="投标中"
                tv_state.setTextColor(context.resources.getColor(R.color.color_ff000000))
                tv_name.setTextColor(context.resources.getColor(R.color.color_ff000000))
                tv_time.setTextColor(context.resources.getColor(R.color.color_ff000000))
            }

            // The applicant's create_time is in seconds, so it is scaled to milliseconds here just
            // as in setData.
            tv_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.create_time*1000)


        }

    }
}
