/*
 * Shows a paged, two-column staggered list of articles fetched from the network, with an optional
 * pinned top article in a header above the list. Each request puts the page index and size into a
 * map, calls getArticle through handleRequest on the main dispatcher, and passes a successful
 * result to setPageData. setPageData stores the response in mArticleBean, which the header click
 * handler reads later. It fills the header only for the first page, and gives the list to
 * refreshData only after every item has reported its image size. PageAdapter then sizes each image
 * cell from those reported sizes so each cell keeps its image's aspect ratio.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.handleRequest
import com.melrono.love.app.visible
import com.melrono.love.bean.ArticleBean
import com.melrono.love.bean.ArticleListBean
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.find.FindDetailsActivity
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationStaggeredGrid
import com.evrirex.ui_mvplibrary.ui.fragment.BaseListFragment
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FindFragment : BaseListFragment<ArticleListBean>() {
    public override fun getLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        setPageSize(10)
        mRecyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView.addItemDecoration(
            ItemDecorationStaggeredGrid(
                dip2px(12f)
            )
        )
        // Opens the details of the pinned article using the id from the most recent response; when
        // that response had no top article the click does nothing.
        requireView().findViewById<LinearLayout>(R.id.ll_top)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mArticleBean.top != null) {
                        FindDetailsActivity.startActivity(
                            requireContext(),
                            mArticleBean.top!!.id
                        )
                    }
                }
            })
    }

    override fun request(
        pageIndex: Int,
        pageSize: Int
    ) {
        // The work runs on the main dispatcher, so the view updates in setPageData happen on the
        // UI thread once handleRequest returns.
        launch(Dispatchers.Main) {
            val arrayMap: ArrayMap<String, Any> = ArrayMap<String, Any>()
            arrayMap.put("page", pageIndex)
            arrayMap.put("limit", pageSize)
            run {
                val response: AppBaseResponse<ArticleBean>? =
                    handleRequest {
                        AppNetManage.getApi(AppNetService::class.java)
                            .getArticle(arrayMap)
                    }
                // A null response skips all updates, so the list and header keep what they showed
                // before.
                response?.run {
                    if (response.isSuccessShowError()) {
                        // The non-null assertion relies on a response that passes
                        // isSuccessShowError always carrying data.
                        setPageData(response.data!!)
                    }
                }
            }
        }
    }

    lateinit var mArticleBean: ArticleBean
    private fun setPageData(data: ArticleBean) {
        mArticleBean = data
        // The header is filled only on the first page, so loading later pages leaves the pinned
        // article as it was.
        if (pageIndex == 1) {
            if (data.top == null) {
                gone(requireView().findViewById<LinearLayout>(R.id.ll_top))
            } else {
                visible(requireView().findViewById<LinearLayout>(R.id.ll_top))
                requireView().findViewById<TextView>(R.id.tv_find_name).text =
                    data.top!!.title
                ImageShowUtils.setImgUrl(
                    requireView().findViewById<SimpleDraweeView>(R.id.img_find_img),
                    data.top!!.images
                )
                // The merchant may be null, in which case the text is set to null and the view
                // shows no merchant name.
                requireView().findViewById<TextView>(R.id.tv_merchant_name).text =
                    data.top!!.merchant?.merchant_name
                requireView().findViewById<TextView>(R.id.tv_merchant_time).text =
                    data.top!!.update_time
            }
        }
        // An empty list hides tv_title on the first page but shows it on later pages;
        // refreshData(null) is called in both cases.
        if (data.list.isNullOrEmpty()) {
            if (pageIndex == 1) {
                gone(requireView().findViewById<TextView>(R.id.tv_title))
            } else {
                visible(requireView().findViewById<TextView>(R.id.tv_title))
            }
            refreshData(null)
        } else {
            // count is shared by all the listeners below; it only totals how many items have
            // reported, not which ones or in what order.
            var count = 0
            for (articleListBean in data.list!!) {
                // The list is shown once the image sizes of the items are known
                articleListBean.getImageWidthOrHeight(
                    requireContext(),
                    object : OnAppListener.OnViewListener {
                        override fun onInteractionView(
                            type: Int,
                            objects: Bundle?
                        ) {
                            // Each item reports back once its image size is known. The list is
                            // handed to the adapter once, when the last item has reported.
                            count++
                            if ((count == data.list!!.size)
                            ) {
                                refreshData(data.list)
                            }
                        }

                    })
            }

        }
    }

    /**
     * The title bar is built with no back button and a title, but its root container is painted
     * white and then hidden, so it takes no space on screen.
     */
    override fun buildTitleBar(): ITitleBar {
        requireView().findViewById<RelativeLayout>(R.id.titleBarRoot)
            .setBackgroundColor(0xffffffff.toInt())
        val defaultTitleBar = DefaultTitleBar(
            context
        )
        defaultTitleBar.backButton.visibility = View.GONE
        defaultTitleBar.setTitleText("发现")
        requireView().findViewById<RelativeLayout>(R.id.titleBarRoot).visibility =
            View.GONE
        return defaultTitleBar
    }

    override fun buildAdapter(): BaseRecyclerAdapter<ArticleListBean> {
        return PageAdapter(requireContext())
    }

    companion object{
        val TAG = "FindFragment"

    }
    /**
     * Binds articles into item_find_list cells whose image width is fixed and whose height follows
     * each article's stored width and height.
     */
    class PageAdapter : BaseCompleteRecyclerAdapter<ArticleListBean> {
        constructor(context: Context) : super(context) {
            // For example, a 1080 px wide screen with dip2px(18f) giving 54 results in 540 - 54 =
            // 486 px per column image.
            img_width =
                getContext().resources.displayMetrics.widthPixels / 2 - dip2px(18f)
        }

        constructor(
            context: Context,
            listener: OnAppListener.OnAdapterListener
        ) : super(context, listener) {
            img_width =
                getContext().resources.displayMetrics.widthPixels / 2 - dip2px(18f)
        }

        /**
         * The initializer to 0 runs before either constructor body, so the width computed in the
         * constructors is the value that remains.
         */
        var img_width = 0
        override fun setItemLayout() {
            super.setItemLayout()
            addItemLayout(
                0,
                R.layout.item_find_list
            )
        }

        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            articleListBean: ArticleListBean
        ) {
            val imageView = holder.getViewById(R.id.image_view) as SimpleDraweeView
            val textView = holder.getViewById(R.id.tv_find_name) as TextView
            val textViewContent = holder.getViewById(R.id.tv_merchant_name) as TextView
            val layoutParams = imageView.layoutParams
            // A zero height or width falls back to img_width, so an article with both zero gets a
            // square cell.
            val h = if ((articleListBean.h == 0)) img_width else articleListBean.h
            val w = if ((articleListBean.w == 0)) img_width else articleListBean.w
            // For example, with img_width 486, w 800 and h 600, height is 486 * 600 = 291600, and
            // 291600 / 800 = 364.5 truncates to 364 px. The multiplication is done in Int before
            // the division.
            val height = img_width * h
            layoutParams.width = img_width
            layoutParams.height = (height.toFloat() / w).toInt()
            imageView.layoutParams = layoutParams
            ImageShowUtils.setImgUrl(imageView, articleListBean.images)
            textView.text = articleListBean.title
            textViewContent.text = articleListBean.introduce


            // Each bind replaces the click listener, so a recycled view opens the article it
            // currently shows.
            holder.itemView.setOnClickListener {
                FindDetailsActivity.startActivity(context!!, articleListBean.id)
            }
        }
    }
}
