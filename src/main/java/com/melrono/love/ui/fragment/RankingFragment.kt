/*
 * Shows a ranking list whose first page also fills a three-place podium at the top of the screen.
 * request fetches one page from getRank in a coroutine on the main thread. On success, setPageData
 * copies the first three entries into the podium views and then passes the whole list to the base
 * class's refreshData, which PageAdapter renders row by row. For pages after the first,
 * setPageData calls refreshData(null) and does not use the fetched list. mRankingList holds the
 * latest list that got past that page check.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.RankingBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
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

/**
 * 排名
 */
class RankingFragment : BaseListFragment<RankingBean>() {

    companion object {
        val TAG = "FindFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // request sends its pageSize argument to the server as limit, so this sets how many
        // entries each call asks for.
        setPageSize(10)

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The 14 dp gap between rows is converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(ItemDecorationLinear(LinearLayoutManager.VERTICAL, UIUtil.dip2px(context, 14.0), false))

    }

    override fun buildAdapter(): BaseRecyclerAdapter<RankingBean> {
        return PageAdapter(requireContext())
    }

    override fun request(pageIndex: Int, pageSize: Int) {
        // The coroutine runs on the main thread so that setPageData can change views directly. A
        // null response from handleRequest skips the update entirely.
        launch(Dispatchers.Main) {
            val arrayMap = ArrayMap<String, Any>()
            arrayMap["page"] = pageIndex
            arrayMap["limit"] = pageSize
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getRank(arrayMap)
            }
            response?.let {
                // Only a response that passes isSuccessShowError is used. data!! then requires a
                // non-null list and throws if there is none.
                if (response.isSuccessShowError()) {
                    setPageData(response.data!!)
                }
            }
        }
    }


    private fun setPageData(data: ArrayList<RankingBean>) {
        if (pageIndex > 1) {
            // 只加载第一页，后续页不再追加数据
            refreshData(null)
            return
        }

        mRankingList = data
        if (pageIndex == 1) {
            // The podium needs three entries; with fewer the top-three views keep their old
            // contents.
            if (mRankingList.size >= 3) {
                // view!! requires the fragment's view to still exist when the response arrives.
                // Entries 0, 1 and 2 fill the jin, yin and tong view groups, each with its name,
                // its count as text and its head image.
                val tvJinName = view!!.findViewById<TextView>(R.id.tv_jin_name)
                tvJinName.text = mRankingList.get(0).real_name
                val tvJinCount = view!!.findViewById<TextView>(R.id.tv_jin_count)
                tvJinCount.text = "" + mRankingList.get(0).count
                val ivJinIcon = view!!.findViewById<SimpleDraweeView>(R.id.iv_jin_icon)
                ImageShowUtils.setImgUrl(ivJinIcon, mRankingList.get(0).head_img)

                val tvYinName = view!!.findViewById<TextView>(R.id.tv_yin_name)
                tvYinName.text = mRankingList.get(1).real_name
                val tvYinCount = view!!.findViewById<TextView>(R.id.tv_yin_count)
                tvYinCount.text = "" + mRankingList.get(1).count
                val ivYinIcon = view!!.findViewById<SimpleDraweeView>(R.id.iv_yin_icon)
                ImageShowUtils.setImgUrl(ivYinIcon, mRankingList.get(1).head_img)

                val tvTongName = view!!.findViewById<TextView>(R.id.tv_tong_name)
                tvTongName.text = mRankingList.get(2).real_name
                val tvTongCount = view!!.findViewById<TextView>(R.id.tv_tong_count)
                tvTongCount.text = "" + mRankingList.get(2).count
                val ivTongIcon = view!!.findViewById<SimpleDraweeView>(R.id.iv_tong_icon)
                ImageShowUtils.setImgUrl(ivTongIcon, mRankingList.get(2).head_img)
            }
        }
        // The top three stay in the list passed on, so they appear both on the podium and as the
        // first three rows. An empty list is passed as null instead.
        if (!(data.isNullOrEmpty()) && data.size > 0) {
            refreshData(data)
        } else {
            refreshData(null)
        }
    }

    /**
     * Because this is lateinit, reading it before the first response has reached setPageData
     * throws.
     */
    lateinit var mRankingList: ArrayList<RankingBean>

    class PageAdapter : BaseCompleteRecyclerAdapter<RankingBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener)

        override fun setItemLayout() {
            super.setItemLayout()
            addItemLayout(0, R.layout.item_ranking)
        }

        // position is the row's index in the adapter. Rows 0 to 2 replace the rank number with the
        // rank_jin, rank_yin or rank_tong image. Later rows show position + 1, so the fourth row
        // (position 3) reads 4. Each branch sets the visibility of both views because a recycled
        // holder may come from a row of the other kind.
        override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: RankingBean) {
            val civHead = holder.getViewById(R.id.civ_head) as SimpleDraweeView
            val tvRank = holder.getViewById(R.id.tv_rank) as TextView
            val ivRank = holder.getViewById(R.id.iv_rank) as ImageView
            val tvNick = holder.getViewById(R.id.tv_nick) as TextView
            val tvTaskType = holder.getViewById(R.id.tv_task_type) as TextView
            val tvGrade = holder.getViewById(R.id.tv_grade) as TextView
            val tvMoney = holder.getViewById(R.id.tv_money) as TextView
            if (position == 0) {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.rank_jin)
            } else if (position == 1) {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.rank_yin)
            } else if (position == 2) {
                tvRank.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                ivRank.setImageResource(R.drawable.rank_tong)
            } else {
                tvRank.visibility = View.VISIBLE
                ivRank.visibility = View.GONE
                tvRank.text = "" + (position + 1)
            }
            tvNick.text = item.real_name
            tvGrade.text = "" + item.count
            // Count and money are turned into text by string concatenation, so a count of 12 shows
            // as 12.
            tvMoney.text = "" + item.money

            ImageShowUtils.setImgUrl(civHead, item.head_img)

            // cate_id values 1 to 7 map to fixed category labels. Any other value leaves
            // tvTaskType showing whatever text the holder already had.
            if (item.cate_id == 1) {
                tvTaskType.text = "配音"
            } else if (item.cate_id == 2) {
                tvTaskType.text = "PS"
            } else if (item.cate_id == 3) {
                tvTaskType.text = "剪辑PR"
            } else if (item.cate_id == 4) {
                tvTaskType.text = "原画"
            } else if (item.cate_id == 5) {
                tvTaskType.text = "自媒体"
            } else if (item.cate_id == 6) {
                tvTaskType.text = "IT互联网"
            } else if (item.cate_id == 7) {
                tvTaskType.text = "其他"
            }
        }
    }


    /**
     * setPageData looks up the tv_jin_*, tv_yin_*, tv_tong_* and iv_*_icon views through the
     * fragment's view, so this layout must contain them.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_ranking
    }

}
