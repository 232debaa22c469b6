/*
 * Runs a task search screen in which typed text drives paged searches and a panel of hot tags can
 * fill the search box. The text watcher is the single entry point: any non-empty text hides the
 * tag panel and requests page 1, and empty text shows the panel again. Picking a tag or pressing
 * the clear button only rewrites the box, so both reach the search through that watcher. Each
 * request cancels the job before it, so only the newest text's results reach refreshData. Hot tags
 * are fetched once, when the view is set up.
 */
package com.melrono.love.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.TagListBean
import com.melrono.love.bean.TaskBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.fragment.TagAdapter
import com.melrono.love.ui.fragment.TaskAdapter
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchActivity : BaseListActivity<TaskBean>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun buildTitleBar(): ITitleBar {
        val titleBar = DefaultTitleBar(context)
        titleBar.setFitsSystemWindows(true)
        titleBar.setTitleText("兼职搜索")
        return titleBar
    }

    override fun showErrorPage(): Boolean {
        return true
    }

    override fun buildItemDecoration(): RecyclerView.ItemDecoration? {
        // Grid spacing of 12dp between items, laid out over mColumnCount columns.
        return ItemDecorationGrid(mColumnCount, dip2px(12f), true)
    }

    override fun buildAdapter(): BaseRecyclerAdapter<TaskBean> {
        return TaskAdapter(context)
    }

    override fun buildErrorString(): String {
        return "搜索结果为空"
    }


    lateinit var mTagAdapter: TagAdapter


    fun initView() {
        et1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Empty text sends no request and only brings the tag panel back into view.
                if (s.isEmpty()) {
                    setShowContent(true)
                } else {
                    setShowContent(false)
                    // The page index is reset so that a changed query always starts from its first
                    // page instead of continuing the old one.
                    pageIndex = 1
                    request(pageIndex, pageSize)
                }
            }
        })

        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP;//换行
        flexboxLayoutManager.alignItems = AlignItems.CENTER
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START//方向主轴对齐方式
        tag_recyclerView.layoutManager = flexboxLayoutManager
        mTagAdapter = TagAdapter(context)
        tag_recyclerView.adapter = mTagAdapter

        // With auto request and pull-to-refresh both turned off, nothing loads until the box holds
        // text.
        setAutoRequest(false)
        mRefreshLayout.setEnableRefresh(false);
        mTagAdapter.setListener(object : OnAppListener.OnAdapterListener {
            override fun onInteractionAdapter(action: Int, data: Bundle) {
                // setText fires afterTextChanged, so choosing a tag starts a search for it; the
                // selection then puts the cursor after the inserted text.
                val content = data.getString("content")
                et1.setText(content)
                et1.setSelection(et1.text.length)
            }
        })
        searchButton.setOnClickListener {
            // Emptying the box goes through the watcher's empty branch and shows the tags again.
            et1.setText("")
        }
        launch(Dispatchers.Main) {
            val appBaseResponse =
                handleRequest { AppNetManage.getApi(AppNetService::class.java).getHot() }
            // A null result from handleRequest leaves the tag panel as it was.
            if (appBaseResponse == null) {
                return@launch
            }
            if (appBaseResponse.isSuccess()) {
                val list: MutableList<TagListBean> = ArrayList()
                // Missing or empty data still reaches the adapter below as an empty list.
                if (appBaseResponse.data != null && appBaseResponse.data!!.isNotEmpty()) {
                    val tagList = appBaseResponse.data as ArrayList<String>
                    for (s in tagList) {
                        // Every hot tag is wrapped with the fixed type TAG_ITEM_TYPE_3 before it
                        // reaches the tag adapter.
                        list.add(TagListBean(TagAdapter.TAG_ITEM_TYPE_3, s))
                    }
                }
                mTagAdapter.setDatas(list)
                mTagAdapter.notifyDataSetChanged()
            }


        }
    }

    // The search still running; a newer one cancels it so that a late answer cannot replace the
    // results of the current text.
    private var searchJob: Job? = null

    override fun request(pageIndex: Int, pageSize: Int) {
        searchJob?.cancel()
        searchJob = launch(Dispatchers.Main) {
            val map = ArrayMap<String, String>();
            // The text is read when the coroutine runs, so the query matches the box contents at
            // the moment of this request.
            map["search"] = et1.text.toString()
            map["page"] = pageIndex.toString()
            map["limit"] = pageSize.toString()
            val appBaseResponse =
                handleRequest { AppNetManage.getApi(AppNetService::class.java).getSearch(map) }
            if (appBaseResponse == null) {
                return@launch
            }
            if (appBaseResponse.isSuccess()) {
                if (appBaseResponse.data != null && appBaseResponse.data!!.isNotEmpty()) {
                    for (bean in appBaseResponse.data!!) {
                        // Each result's type is overwritten with 0 before the list is handed to
                        // refreshData.
                        bean.type = 0
                    }
                    refreshData(appBaseResponse.data!!)
                } else {
                    // An empty page is still passed on, so a query with no matches updates the
                    // list instead of keeping older results.
                    refreshData(ArrayList())
                }
            }
        }
    }

    companion object {
        /**
         * The intent carries no extras; the screen needs nothing from its caller.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, SearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    fun setShowContent(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden panel takes no space above the results.
        ll_tag.visibility = if (show) View.VISIBLE else View.GONE
    }
}
