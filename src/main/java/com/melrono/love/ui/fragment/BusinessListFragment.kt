/*
 * Shows a paged list of demand items for one category tab, and can insert a promotional image row
 * that signs the user up for an advertised job. getFragment packs the tab bean into the arguments,
 * and onAttach reads it back. onViewCreated sets up the list, then fetches the advertisement and,
 * after it, that job's detail. request loads one page per call and hands it to refreshData.
 * PageAdapter reads the fragment's isShow and mAlertBean on each bind, and a tap on the image
 * calls requestSign, which needs both earlier requests to have succeeded.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.ApplySuccessBean
import com.melrono.love.bean.DemandBean
import com.melrono.love.bean.DemandItemBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.bean.TagListBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.business.BusinessDetailsActivity
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.ResumeInfoActivity
import com.melrono.love.ui.activity.home.TaskDetailsActivity
import com.melrono.love.ui.activity.my.TabTypeBean
import com.melrono.love.utils.AppUtils
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationLinear
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.buildins.UIUtil

class BusinessListFragment : BaseListFragment<DemandItemBean>() {
    /**
     * This is either 0 or 1, and the adapter checks it on every bind to decide whether promo rows
     * appear.
     */
    var isShow = 0
    lateinit var mDemandBean: DemandBean
    lateinit var mAlertBean: AlertBean
    /**
     * This is set in onAttach from the arguments. An id of "0" sends no category filter in
     * request.
     */
    lateinit var mTabTypeBean: TabTypeBean
    /**
     * This stays uninitialized unless both the advertisement and the job detail requests succeed,
     * so requestSign checks isInitialized before using it.
     */
    lateinit var mJobDetailBean: JobDetailBean

    companion object {
        /**
         * Use this to create the fragment. onAttach casts the "bean" argument to a non-null
         * TabTypeBean, so an instance built without it throws there.
         */
        fun getFragment(bean: TabTypeBean): BusinessListFragment {
            val fragment = BusinessListFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mTabTypeBean = arguments?.getSerializable("bean") as TabTypeBean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each page holds 10 rows.
        setPageSize(10)
        // This lets load-more trigger even when the first page does not fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The 14dp spacing is converted to pixels for this screen's density.
        mRecyclerView.addItemDecoration(
            ItemDecorationLinear(
                1,
                UIUtil.dip2px(context, 14.0),
                false
            )
        )
        // The advertisement is requested with type 3.
        launch(Dispatchers.Main) {
            val response = handleRequest<AlertBean> {
                val map = ArrayMap<String, Any>()
                map.put("type", 3)
                AppNetManage.getApi(AppNetService::class.java).getAdvertisement(map)
            }
            if (response != null) {
                // An advertisement response without data leaves isShow 0 and mJobDetailBean unset.
                mAlertBean = response.data ?: return@launch
                // Only an is_alert of exactly 1 turns promo rows on, and any other value gives 0.
                isShow = if (mAlertBean.is_alert == 1) {
                    1
                } else {
                    0
                }
                // The job detail is fetched only after the advertisement response, because it
                // needs mAlertBean.job_id. requestSign later reads both values.
                launch(Dispatchers.Main) {
                    //发起请求
                    val map = ArrayMap<String, Any>()
                    map["job_id"] = mAlertBean.job_id
                    val response = handleRequest<JobDetailBean> {
                        AppNetManage.getApi(AppNetService::class.java).getJobDetail(map)
                    }
                    // If the response is missing, failed or has no data, mJobDetailBean stays
                    // unset and taps on the promo image do nothing.
                    if (response != null) {
                        if (response.isSuccessShowError()) {
                            if (response.data != null) {
                                this@BusinessListFragment.mJobDetailBean = response.data!!
                            }
                        }
                    }
                }
            }

        }
    }

    override fun buildAdapter(): BaseRecyclerAdapter<DemandItemBean> {
        return PageAdapter(requireContext()).apply {
            setFragment(this@BusinessListFragment)
        }
    }

    /**
     * For example, page 2 with size 10 on tab "0" sends {page=2, limit=10}, and any other tab id
     * adds cate_id.
     */
    override fun request(pageIndex: Int, pageSize: Int) {
        launch(Dispatchers.Main) {
            //发起请求
            val map = ArrayMap<String, Any>()
            map["page"] = pageIndex
            map["limit"] = pageSize
            if (mTabTypeBean.id != "0") {
                map["cate_id"] = mTabTypeBean.id
            }
            val response = handleRequest<DemandBean> {
                AppNetManage.getApi(AppNetService::class.java).getDemandList(map)
            }
            // A null or failed response leaves the list as it was, because refreshData is not
            // called.
            if (response != null) {
                if (response.isSuccessShowError()) {
                    this@BusinessListFragment.mDemandBean = response.data!!
                    if (response.isSuccessShowError()) {
                        refreshData(mDemandBean.list)
                    } else {
                        refreshData(ArrayList())
                    }
                }
            }
        }
    }

    /**
     * This builds the sign-up request for the advertised job from the job id, a client id, an OAID
     * and a brand code.
     */
    fun requestSign(){
        // The success screen needs the advertised job's detail, so there is no sign-up without it.
        if (!::mJobDetailBean.isInitialized) return
        launch(Dispatchers.Main) { //发起请求
            val map = ArrayMap<String, Any>()
            map["job_id"] = mAlertBean.job_id //任务ID
            map["imei"] = AppUtils.getClientId(context)
            // The oaid key is always sent, and it is an empty string when the device lacks OAID
            // support or returns null.
            if (DeviceID.supportedOAID(context)) {
                val oaid: String? = DeviceIdentifier.getOAID(context)
                if (oaid != null) {
                    map["oaid"] = oaid
                } else {
                    map["oaid"] = ""
                }
            } else {
                map["oaid"] = ""
            }
            val source: Int
            // The brand must match exactly, case included. For example, "Xiaomi" and "Redmi" both
            // give 3, while "xiaomi" falls to -1.
            source = when (Build.BRAND) {
                "Xiaomi" -> 3
                "OPPO" -> 1
                "vivo" -> 2
                "Redmi" -> 3
                else -> -1
            }
            map["source"] = source
            // The map is sent as a JSON body.
            val response = handleRequest<ApplySuccessBean> {
                AppNetManage.getApi(AppNetService::class.java)
                    .postApply(JsonPostUtil.getNormalBody(map))
            }
            if (response != null) {
                if (response.isSuccessShowAll()) {
                    // The contact is the one the sign-up answer gives, else the job's own.
                    mJobDetailBean.wx = response.data?.wx ?: mJobDetailBean.wx
                    // The success screen opens on whatever activity is on top.
                    val topActivity = AppManager.getInstance().topActivity
                    GetTaskSuccessActivity.startActivity(topActivity, mJobDetailBean)
                    // The task details and resume screens are closed so that Back does not return
                    // to them after a successful sign-up.
                    AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                    AppManager.getInstance().finishActivity(ResumeInfoActivity::class.java)
                }
            }
        }
    }

    /**
     * This adapter uses one row layout registered as item type 0. Each row can carry the promo
     * image above the demand content.
     */
    class PageAdapter : BaseCompleteRecyclerAdapter<DemandItemBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener)

        private lateinit var fragment: BusinessListFragment

        /**
         * This must be called before the first bind. fragment is lateinit and onBindBaseViewHoder reads
         * it on every row. buildAdapter sets it right after construction.
         */
        fun setFragment(fragment: BusinessListFragment) {
            this.fragment = fragment
        }

        override fun setItemLayout() {
            super.setItemLayout()
            addItemLayout(0, R.layout.item_business_list_2)
        }

        /**
         * Each call sets or hides every view it touches, so a recycled row keeps nothing from its
         * previous item.
         */
        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            item: DemandItemBean
        ) {
            val tvTitle: TextView = holder.getViewById(R.id.tvTitle)
            val tvTag: TextView = holder.getViewById(R.id.tv_tag)
            val tvPrice: TextView = holder.getViewById(R.id.tvPrice)
            val tvContent: TextView = holder.getViewById(R.id.tvContent)
            val recyclerView: RecyclerView =
                holder.getViewById(R.id.recyclerView)
            val tvCount: TextView = holder.getViewById(R.id.tvCount)
            val tvState: TextView = holder.getViewById(R.id.tv_state)

            val imgAd: SimpleDraweeView = holder.getViewById(R.id.img_shop_img)
            val tvName: TextView = holder.getViewById(R.id.tvName)
            val imgAvatar: SimpleDraweeView = holder.getViewById(R.id.imgAvatar)
            // The promo image shows only while isShow is 1; every other row hides it, recycled or not.
            if(fragment.isShow==1 && position > 0){
                // For example, with isShow at 1, positions 12 and 24 show the image, while
                // positions 1 to 11 and 13 hide it.
                if (position%12==0){
                    imgAd.visibility = View.VISIBLE
                    // mAlertBean is set only when the advertisement request in onViewCreated
                    // returns. isShow stays 0 until that happens, so this read cannot run first.
                    ImageShowUtils.setImgUrl(imgAd, fragment.mAlertBean.url)
                    imgAd.setOnClickListener{
                        // A tap sends the sign-up request for mAlertBean.job_id, the advertised job,
                        // and not for the item in this row.
                        fragment.requestSign()
                    }
                }else{
                    imgAd.visibility = View.GONE
                }
            } else {
                imgAd.visibility = View.GONE
            }
            tvTitle.text = item.title
            // The tag text is always "NEW".
            tvTag.text = "NEW"
            tvPrice.text = "${item.price}/赏金"
            tvContent.text = item.content
            // This shows applicants out of the total count, for example "投标人数： 3/ 10".
            tvCount.text = "投标人数： ${item.apply_count}/ ${item.count}"
            // A schedule of 0 shows the matching state in teal, and any other value shows the
            // awarded state in red on both texts.
            if (item.schedule == 0) {
                tvState.text = "匹配中"
                tvState.setTextColor(context.resources.getColor(R.color.color_ff00d8d8))
                tvCount.setTextColor(context.resources.getColor(R.color.color_ff00d8d8))
            } else {
                tvState.text = "已中标"
                tvState.setTextColor(context.resources.getColor(R.color.color_ffff1b1b))
                tvCount.setTextColor(context.resources.getColor(R.color.color_ffff1b1b))

            }
            tvName.text = item.user.nick_name
            ImageShowUtils.setImgUrl(imgAvatar, item.user.avatar)
            // A new tag adapter and layout manager are made on every bind.
            val adapter =
                BusinessListTagAdapter(context)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val bean1: TagListBean
            // The first tag is always 招标. A type from 1 to 7 adds one category tag, and any other
            // type leaves only the first.
            val bean = TagListBean(0, "招标")
            val list: MutableList<TagListBean> = ArrayList()
            list.add(bean)
            if (item.type == 1) {
                bean1 = TagListBean(1, "配音")
                list.add(bean1)
            } else if (item.type == 2) {
                bean1 = TagListBean(2, "PS")
                list.add(bean1)
            } else if (item.type == 3) {
                bean1 = TagListBean(3, "剪辑PR")
                list.add(bean1)
            } else if (item.type == 4) {
                bean1 = TagListBean(4, "原画")
                list.add(bean1)
            } else if (item.type == 5) {
                bean1 = TagListBean(5, "自媒体")
                list.add(bean1)
            } else if (item.type == 6) {
                bean1 = TagListBean(6, "互联网it")
                list.add(bean1)
            } else if (item.type == 7) {
                bean1 = TagListBean(7, "其他")
                list.add(bean1)
            }
            adapter.datas = list
            adapter.notifyDataSetChanged()
            // The demand id is passed to the details screen as a string.
            holder.itemView.setOnClickListener { v: View? ->
                BusinessDetailsActivity.startActivity(context, item.demand_id.toString())
            }
        }
    }
}
