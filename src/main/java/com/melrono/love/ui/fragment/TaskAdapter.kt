/*
 * Binds job entries to one of three row layouts, picked by each TaskBean's type field. Every
 * branch fills the title and price, then builds a fresh TagAdapter in a horizontal
 * LinearLayoutManager. Its list holds the bean's tags, with one badge put in front when hot_tags
 * is 1 to 4. Type 0 also sets the address, background and merchant block, and type 1 sets the
 * address and a divider. After the branch, the row's own click listener is reset to do nothing.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.invisible
import com.melrono.love.app.visible
import com.melrono.love.bean.TagListBean
import com.melrono.love.bean.TaskBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils

class TaskAdapter : BaseCompleteRecyclerAdapter<TaskBean> {

    constructor(context: Context) : super(context)

    constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(
        context,
        listener
    )

    /**
     * Types 0, 1 and 2 are the only layouts registered, so every TaskBean in datas must carry one
     * of these. onBindBaseViewHoder switches on the same values.
     */
    override fun setItemLayout() {
        super.setItemLayout()
        addItemLayout(
            0,
            R.layout.item_home_list
        )
        addItemLayout(
            1,
            R.layout.item_task_details_list1
        )
        addItemLayout(
            2,
            R.layout.item_task_collectionlist_list1
        )
    }

    override fun getItemViewType(position: Int): Int {
        return datas[position].type
    }

    override fun onBindBaseViewHoder(holder: BaseViewHoder, position: Int, item: TaskBean) {
        when (item.type) {
            0 -> {
                val itemLayout = holder.getViewById<View>(R.id.item_layout)
                val tvTitle = holder.getViewById(R.id.tv_title) as TextView
                val tvPrice = holder.getViewById(R.id.tv_price) as TextView
                val recyclerView = holder.getViewById(R.id.recyclerView) as RecyclerView
                val llMerchant = holder.getViewById<View>(R.id.ll_merchant)
                val tvMerchant = holder.getViewById(R.id.tv_merchant) as TextView
                val imgAvatar = holder.getViewById(R.id.img_avatar) as SimpleDraweeView
                var tvAddress = holder.getViewById(R.id.tv_address) as TextView
                // When isAddress() is false the address view is hidden with gone. Its old text is
                // not cleared, only hidden.
                if (item.isAddress()) {
                    tvAddress.text = item.getAddressString()
                    tvAddress.visible()
                } else {
                    tvAddress.gone()
                }
                // bg "2" is the highlighted background; every other value has the plain one.
                if (item.bg.isNullOrEmpty()) {
                    itemLayout.setBackgroundResource(R.drawable.shape_ffffff_15)
                } else {
                    when (item.bg) {
                        "2" -> {
                            itemLayout.setBackgroundResource(R.drawable.icon_home_itembg_n)
                        }
                        else -> itemLayout.setBackgroundResource(R.drawable.shape_ffffff_15)
                    }
                }
                tvTitle.text = item.job_name
                // The price is shown as job_price followed by a fixed unit suffix.
                tvPrice.text = item.job_price + "元/其他"
                // A new TagAdapter and layout manager are made on every bind, so tags from the
                // previous bean in a recycled row never carry over. The one-argument constructor
                // is used, so no adapter listener is passed in.
                val adapter = TagAdapter(context)
                recyclerView.adapter = adapter
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // Plain tags are added first as type 1, in the order of item.tags.
                var list: ArrayList<TagListBean> = arrayListOf()
                if (!item.tags.isNullOrEmpty()) {
                    item.tags.forEach {
                        list.add(TagListBean(TagAdapter.TAG_ITEM_TYPE_1, it))
                    }
                }
                // A hot_tags value of 1 to 4 inserts one badge at index 0 so it leads the row, and
                // any other value adds none. For tags [A, B] and hot_tags "3", the list becomes
                // [优秀商家 (type 6), A (type 1), B (type 1)].
                if (!item.hot_tags.isNullOrEmpty()) {
                    when (item.hot_tags) {
                        //热招
                        "1" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_4, "热招"))
                        }

                        //潜力职位
                        "2" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_5, "潜力职位"))
                        }

                        //优秀商家
                        "3" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_6, "优秀商家"))
                        }

                        //最新发布
                        "4" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_0, "最新发布"))
                        }
                    }
                }
                //更新标签
                adapter.datas = list
                // The nested adapter is told its whole data set changed after datas is swapped, so
                // it redraws with the new tags.
                adapter.notifyDataSetChanged()
                // With no merchant, the block is hidden with invisible rather than gone, unlike
                // the address view.
                if (item.merchant != null) {
                    llMerchant.visible()
                    tvMerchant.text = item.merchant.user_nickname
                    // The merchant avatar URL is loaded into the SimpleDraweeView through
                    // ImageShowUtils.
                    ImageShowUtils.setImgUrl(imgAvatar, item.merchant.avatar)
                } else {
                    llMerchant.invisible()
                }

            }
            // Type 1 repeats the address, title, price and tag steps of type 0, but it sets no
            // background or merchant block.
            1 -> {
                val tvTitle = holder.getViewById(R.id.tv_title) as TextView
                val tvPrice = holder.getViewById(R.id.tv_price) as TextView
                val recyclerView = holder.getViewById(R.id.recyclerView) as RecyclerView
                val viewLine = holder.getViewById<View>(R.id.view_line)
                val tvAddress = holder.getViewById(R.id.tv_address) as TextView
                if (item.isAddress()) {
                    tvAddress.text = item.getAddressString()
                    tvAddress.visible()
                } else {
                    tvAddress.gone()
                }
                tvTitle.text = item.job_name
                tvPrice.text = item?.job_price + "元/其他"
                val adapter = TagAdapter(context)
                recyclerView.adapter = adapter
                recyclerView.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val list: ArrayList<TagListBean> = arrayListOf()
                if (!item.tags.isNullOrEmpty()) {
                    item.tags.forEach {
                        list.add(TagListBean(TagAdapter.TAG_ITEM_TYPE_1, it))
                    }
                }
                if (!item.hot_tags.isNullOrEmpty()) {
                    when (item.hot_tags) {
                        //热招
                        "1" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_4, "热招"))
                        }

                        //潜力职位
                        "2" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_5, "潜力职位"))
                        }

                        //优秀商家
                        "3" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_6, "优秀商家"))
                        }

                        //最新发布
                        "4" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_0, "最新发布"))
                        }
                    }
                }
                //更新标签
                adapter.datas = list
                adapter.notifyDataSetChanged()
                // The divider is hidden only on the last item of this adapter's datas. For
                // example, with 5 items the row at position 4 has no line. Both states are set
                // explicitly so a recycled row does not keep the wrong one.
                if (position == datas.size - 1) {
                    viewLine.visibility = View.GONE
                } else {
                    viewLine.visibility = View.VISIBLE
                }
            }
            // Type 2 fills only the title, price and tags, and it reads no address, divider or
            // merchant views.
            2 -> {
                val tvTitle = holder.getViewById(R.id.tv_title) as TextView
                val tvPrice = holder.getViewById(R.id.tv_price) as TextView
                val recyclerView = holder.getViewById(R.id.recyclerView) as RecyclerView
                tvTitle.text = item.job_name
                tvPrice.text = item?.job_price + "元/其他"
                val adapter = TagAdapter(context)
                recyclerView.adapter = adapter
                recyclerView.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val list: ArrayList<TagListBean> = arrayListOf()
                if (!item.tags.isNullOrEmpty()) {
                    item.tags.forEach {
                        list.add(TagListBean(TagAdapter.TAG_ITEM_TYPE_1, it))
                    }
                }
                if (!item.hot_tags.isNullOrEmpty()) {
                    when (item.hot_tags) {
                        //热招
                        "1" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_4, "热招"))
                        }

                        //潜力职位
                        "2" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_5, "潜力职位"))
                        }

                        //优秀商家
                        "3" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_6, "优秀商家"))
                        }

                        //最新发布
                        "4" -> {
                            list.add(0, TagListBean(TagAdapter.TAG_ITEM_TYPE_0, "最新发布"))
                        }
                    }
                }
                //更新标签
                adapter.datas = list
                adapter.notifyDataSetChanged()
            }
        }
        // Setting an empty listener replaces any click handler the recycled row had, so taps on a
        // task row do nothing in this adapter.
        holder.itemView.setOnClickListener {
        }
    }
}
