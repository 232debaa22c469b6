/*
 * Shows a paged grid of jobs filtered by a type string taken from the launching intent. The
 * companion's startActivity stores that type as the "type" extra, and onCreate reads it before the
 * base class is set up. request sends the type with the page index and size to getJobList, takes
 * the job out of each returned entry and passes the list to refreshData. buildTitleBar keeps the
 * title bar it creates in mTitleBar, so onCreate can set its text once super.onCreate has
 * returned.
 */
package com.melrono.love.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.TaskBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.fragment.TaskAdapter
import com.melrono.love.ui.view.TaskListTitleBar
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseListActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskListActivity : BaseListActivity<TaskBean>() {
    /**
     * Set once from the "type" extra; because it is lateinit, reading it before onCreate assigns
     * it throws.
     */
    lateinit var mType: String
    /**
     * Assigned only in buildTitleBar; onCreate reads it after super.onCreate, so it depends on the
     * base class having called buildTitleBar by then.
     */
    lateinit var mTitleBar: TaskListTitleBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that mType is already set if anything reached from the
        // base setup reads it. A missing "type" extra throws here because of the !!.
        mType = intent.getStringExtra("type")!!
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)

        findViewById<RelativeLayout>(R.id.backButton).setOnClickListener {
            finish()
        }
        // The title names the type by the job tags' names and wires the sort picker.
        mTitleBar.setData(android.R.color.white, mapOf("1" to "热招", "2" to "潜力职位", "3" to "优秀商家", "4" to "最新发布")[mType] ?: "全部职位")
    }

    override fun buildAdapter(): BaseRecyclerAdapter<TaskBean> {
        return TaskAdapter(context)
    }

    override fun buildTitleBar(): ITitleBar {
        mTitleBar = TaskListTitleBar(this)
        return mTitleBar
    }

    override fun request(pageIndex: Int, pageSize: Int) {
        // Runs on the main dispatcher; handleRequest wraps the network call.
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["page"] = pageIndex
            map["limit"] = pageSize
            map["type"] = mType
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getJobList(map)
            }
            // A null response gets no refreshData call, and neither does a response for which
            // isSuccessShowError returns false.
            if (response != null) {
                if (response.isSuccessShowError()) {
                    // A null or empty list still calls refreshData with an empty list, so the page
                    // is updated rather than left unchanged.
                    if (!response.data?.list.isNullOrEmpty()) {
                        val list = arrayListOf<TaskBean>()
                        // each entry wraps its job; jobs are shown with type 0
                        response.data?.list!!.forEach {
                            // Sets the field on the returned job object itself before it is added
                            // to the list.
                            it.job.type=0
                            list.add(it.job)
                        }

                        refreshData(list)
                    } else {
                        refreshData(arrayListOf())
                    }

                }
            }
        }
    }

    override fun buildItemDecoration(): RecyclerView.ItemDecoration? {
        // Spacing is 12dp converted to pixels, and the column count comes from the base class's
        // mColumnCount.
        return ItemDecorationGrid(mColumnCount, dip2px(12f),
                true)
    }

    override fun showErrorPage(): Boolean {
        return true
    }

    companion object {
        /**
         * The type given here becomes mType in the new activity, so callers must pass a non-null
         * value.
         */
        fun startActivity(context: Context, type: String) {
            val intent = Intent(context, TaskListActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
