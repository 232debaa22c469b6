/*
 * Shows a paged two-column grid of redeemable shop items under a banner and lets the user redeem
 * one after a confirmation dialog. The base list fragment drives paging by calling request with a
 * page index and size. Each successful response resets the banner, updates the tv_price text and
 * hands the item list to refreshData. Tapping an item makes PageAdapter pass the item in a Bundle
 * to the listener set in buildAdapter, which posts the redeem call and, on success, restarts from
 * page 1. The type argument, read in onAttach, decides how the title bar looks.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.handleRequest
import com.melrono.love.app.visible
import com.melrono.love.bean.BannerBean
import com.melrono.love.bean.my.ShopListBean
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.ImageAdapter
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.Builder
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultBaiTitleBar
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class ShopListFragment : BaseListFragment<ShopListBean>() {
    /**
     * Assigned in onViewCreated; request's success branch writes into it, so it must exist before
     * a response is handled.
     */
    lateinit var mImageAdapter: ImageAdapter

    /**
     * Defaults to "2" (back button visible) when no type argument, or an empty one, is supplied.
     */
    var type: String = "2"


    companion object {
        val TAG = "ShopListFragment"
        /**
         * Stores type in the arguments Bundle so onAttach can read it back, including after the
         * fragment is re-created by the system.
         */
        fun getFragment(type: String): ShopListFragment {
            val fragment = ShopListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before the view is created, so type is already set when view setup reads
        // it. A null or empty argument keeps the default.
        if (arguments != null && !arguments?.getString("type").isNullOrEmpty()) {
            type = arguments?.getString("type")!!
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(activity, 0)
        AppUtils.setStatusContentColorBar(activity, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mImageAdapter = ImageAdapter(ArrayList())
        // The banner starts with an empty list; request later replaces its data through
        // mImageAdapter.
        view.findViewById<Banner<BannerBean, ImageAdapter>>(R.id.banner).setAdapter(mImageAdapter).setIndicator(CircleIndicator(context)).start()
    }

    override fun buildAdapter(): BaseRecyclerAdapter<ShopListBean> {
        return PageAdapter(requireContext()).apply {
            setListener(object : OnAppListener.OnAdapterListener {
                override fun onInteractionAdapter(position: Int, bundle: Bundle) {
                    // Relies on PageAdapter putting the whole item under "data"; the position
                    // argument is not used.
                    val item: ShopListBean = bundle.getSerializable("data") as ShopListBean
                    Builder()
                        .setContent("确定兑换当前商品吗? ")
                        .setButton2("取消")
                        .setButton3("确定")
                        .setDialogListener(DialogInterface.OnClickListener { dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Runs only for the positive button. The coroutine is
                                // asynchronous, so the dialog is dismissed before the redeem
                                // response arrives.
                                launch(Dispatchers.Main) {
                                    val appBaseResponse = handleRequest(request = {
                                        val map: HashMap<String, Any> = hashMapOf()
                                        map["id"] = item.id

                                        return@handleRequest AppNetManage.getApi(AppNetService::class.java).postRedeem(JsonPostUtil.getNormalBody(map))
                                    })

                                    appBaseResponse?.apply {
                                        if (isSuccessShowAll()) {
                                            // Tells other screens to reload user info, since a
                                            // redemption changes the user's balance.
                                            EventBus.getDefault().post(BaseEventBusBean.refreshUserInfoEventBusBean())

                                            // Resetting to page 1 before onStartRefresh reloads
                                            // the list from its start, so updated counts replace
                                            // every loaded page.
                                            pageIndex = 1
                                            onStartRefresh()

                                        }
                                    }

                                }
                            }

                            // Outside the if, so any button closes the dialog.
                            dialog.dismiss()

                        })
                        .show(requireContext())


                }

            })
        }
    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultBaiTitleBar(context).apply {
            // 0xFF1A4AEB is above Int.MAX_VALUE, so the literal is a Long; toInt keeps the same 32
            // bits as an opaque ARGB colour.
            setBackgroundColor(0xFF1A4AEB.toInt())
            setFitsSystemWindows(true)
            titleText = "积分商城"
            // "1" hides only the back button, "2" shows it, "3" hides the whole bar; any other
            // value leaves the bar's defaults.
            when (type) {
                "1" -> {
                    backButton.gone()
                }
                "2" -> {
                    backButton.visible()
                }
                "3" -> {
                    gone()
                }
            }
        }
    }

    override fun onEvent(event: BaseEventBusBean?) {
        super.onEvent(event)

        // Only SignInBusBean triggers a reload here; all other events are left to super.
        when (event) {
            is BaseEventBusBean.SignInBusBean -> {
                // autoRefresh goes through the refresh layout, which shows the refresh indicator
                // and reloads the list.
                mRefreshLayout.autoRefresh()

            }
        }
    }


    /**
     * Replaced with a new list on each successful response, so banner items never accumulate
     * across pages.
     */
    var bannerDatas = ArrayList<BannerBean>()
    override fun request(pageIndex: Int, pageSize: Int) {

        launch(Dispatchers.Main) {

            val map = ArrayMap<String, Any>()
            // The server takes "page" and "limit", filled from the pageIndex and pageSize the base
            // fragment passes in.
            map["page"] = pageIndex
            map["limit"] = pageSize


            val appBaseResponse = handleRequest(request = {
                AppNetManage.getApi(AppNetService::class.java).getShopList(map)
            })



            appBaseResponse?.apply {
                if (isSuccessShowError()) {
                    // the banner always shows a single placeholder image
                    val img = "";
                    bannerDatas = ArrayList()
                    for (i in listOf(img)) {
                        bannerDatas.add(BannerBean().apply { this.image = i })
                    }
                    mImageAdapter.setDatas(bannerDatas)

                    // A null payload or an empty list clears the grid and leaves tv_price showing
                    // its previous text.
                    val shop = data

                    if (shop?.list.isNullOrEmpty()) {
                        refreshData(ArrayList())
                    } else {
                        // Set only when the list has items, before refreshData.
                        requireView().findViewById<TextView>(R.id.tv_price).setText("${shop?.sound_num}")
                        refreshData(shop?.list)
                    }
                }
            }

        }
    }


    override fun buildItemDecoration(): RecyclerView.ItemDecoration {
        // Grid spacing is 11 dp converted to pixels, applied across the column count from
        // buildColumnCount.
        return ItemDecorationGrid(mColumnCount, dip2px(11f), true)
    }

    override fun buildColumnCount(): Int {
        // Two items per row.
        return 2
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_list
    }


    class PageAdapter : BaseCompleteRecyclerAdapter<ShopListBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener)

        override fun setItemLayout() {
            super.setItemLayout()
            // Registers item_shop_list as the layout for view type 0.
            addItemLayout(0, R.layout.item_shop_list)
        }

        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: ShopListBean) {
            val shopImg: SimpleDraweeView = holder.getViewById(R.id.img_shop_img)
            val shopName: TextView = holder.getViewById(R.id.tv_shop_name)
            val num: TextView = holder.getViewById(R.id.tv_score)
            val count: TextView = holder.getViewById(R.id.tv_exchanged_people)
            ImageShowUtils.setImgUrl(shopImg, item.images)
            shopName.text = item.title
            // For example, a price of 50 shows as "50积分".
            num.text = "${item.price}积分"
            count.text = "${item.order_count}人已兑换"
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bundle = Bundle()
                    // Sends the whole bound item, not its position; the listener in buildAdapter
                    // casts it back to ShopListBean.
                    bundle.putSerializable("data", item)
                    // Always reports position 0, so listeners must read the item from the Bundle.
                    listener.onInteractionAdapter(0, bundle)
                }
            })

        }


    }


}
