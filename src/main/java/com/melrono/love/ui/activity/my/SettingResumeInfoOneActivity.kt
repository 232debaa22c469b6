/*
 * Shows a profile setup screen where the user picks an age range, an education level and an
 * identity from three three-column grids, then submits them. Each grid is a PageListAdapter over
 * SettingResumeInfoBean items and keeps exactly one item checked by clearing all flags before
 * checking the tapped one. request() fills the grids with fixed options, each with its first
 * option preselected. The submit button reads each adapter's selection, posts the three ids as
 * JSON, and on success broadcasts a user-info refresh and opens MainActivity.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView

import com.melrono.love.R
import com.melrono.love.app.Constant
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.MainActivity
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.JsonTools
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 设置资料
 */
class SettingResumeInfoOneActivity : BaseRefreshActivity() {


    companion object {
        /**
         * Passes the caller's value under the "form" extra, which onCreate reads back into the
         * form field.
         */
        fun startActivity(context: Context, form: Int) {
            val intent = Intent(context, SettingResumeInfoOneActivity::class.java)
            intent.putExtra("form", form)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the "form" extra, defaulting to 0 when the launcher did not supply it.
     */
    var form: Int = 0
    /**
     * These three adapters are assigned in onCreate and must exist before request() fills them or
     * the submit button reads them.
     */
    private lateinit var mAgeAdapter: PageListAdapter
    private lateinit var mEduAdapter: PageListAdapter
    private lateinit var mJobAdapter: PageListAdapter
    override fun buildContentLayout(): Int {
        return -1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)

        // The lookup key must match the one written by startActivity in the companion object.
        form = intent.getIntExtra("form", 0)
        val recList = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_list)
        recList.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        mAgeAdapter = PageListAdapter(this)
        recList.adapter = mAgeAdapter
        // A listener is set on each adapter because the item click handler calls it on every tap.
        mAgeAdapter.setListener(object : OnAppListener.OnAdapterListener {
            override fun onInteractionAdapter(type: Int, bundle: Bundle?) {
            }
        })

        val recList1 = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_list1)
        recList1.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        mEduAdapter = PageListAdapter(this)
        recList1.adapter = mEduAdapter
        mEduAdapter.setListener(object : OnAppListener.OnAdapterListener {
            override fun onInteractionAdapter(type: Int, bundle: Bundle?) {
            }
        })

        val recList2 = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_list2)
        recList2.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        mJobAdapter = PageListAdapter(this)
        recList2.adapter = mJobAdapter
        mJobAdapter.setListener(object : OnAppListener.OnAdapterListener {
            override fun onInteractionAdapter(type: Int, bundle: Bundle?) {
            }
        })

        // Checks the lists in order: age, then education, then identity, and shows a prompt for
        // the first one with nothing checked. After request() has filled a list it always has a
        // checked item, so a prompt appears only while that list is empty.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (mAgeAdapter.getSelBean() == null) {
                ToastUtils.show("请选择您的年龄")
            } else if (mEduAdapter.getSelBean() == null) {
                ToastUtils.show("请选择您的学历")
            } else if (mJobAdapter.getSelBean() == null) {
                ToastUtils.show("请选择您的身份")
            } else {

                // Maps each selection to its id, so picking "25-29岁", "大专" and "学生" sends age "3",
                // edu "3" and job "1".
                val map: ArrayMap<String, String?> = ArrayMap()
                map.put("age", mAgeAdapter.getSelBean()?.id)
                map.put("edu", mEduAdapter.getSelBean()?.id)
                map.put("job", mJobAdapter.getSelBean()?.id)


                // Runs on the main dispatcher so the UI code after the request can touch views
                // directly.
                launch(Dispatchers.Main) {
                    val bean = handleRequest {
                        AppNetManage.getApi(AppNetService::class.java)
                            .postUpdateInfo(JsonPostUtil.getJson(JsonTools.toJSON(map)))
                    }

                    // A null bean or a result that fails isSuccessShowAll() leaves the user on
                    // this screen.
                    if (bean != null) {
                        if (bean.isSuccessShowAll()) {
                            // The refresh event goes out before MainActivity starts.
                            EventBus.getDefault()
                                .post(BaseEventBusBean.refreshUserInfoEventBusBean())
                            Constant.SHARE = true
                            startActivity(Intent(this@SettingResumeInfoOneActivity, MainActivity::class.java))

                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces each adapter's data with a new list and redraws it. The ids sent on submit come
     * from here, numbered from "1" within each list.
     */
    override fun request() {
        val ages = ArrayList<SettingResumeInfoBean>()
        ages.add(SettingResumeInfoBean("1", "未满20岁", true))
        ages.add(SettingResumeInfoBean("2", "20-24岁", false))
        ages.add(SettingResumeInfoBean("3", "25-29岁", false))
        ages.add(SettingResumeInfoBean("4", "30-34岁", false))
        ages.add(SettingResumeInfoBean("5", "35-49岁", false))
        ages.add(SettingResumeInfoBean("6", "50岁以上", false))


        mAgeAdapter.setDatas(ages)
        mAgeAdapter.notifyDataSetChanged()

        val educations = ArrayList<SettingResumeInfoBean>()
        educations.add(SettingResumeInfoBean("1", "高中以下", true))
        educations.add(SettingResumeInfoBean("2", "高中", false))
        educations.add(SettingResumeInfoBean("3", "大专", false))
        educations.add(SettingResumeInfoBean("4", "本科及以上", false))


        mEduAdapter.setDatas(educations)
        mEduAdapter.notifyDataSetChanged()

        val jobs = ArrayList<SettingResumeInfoBean>()
        jobs.add(SettingResumeInfoBean("1", "学生", true))
        jobs.add(SettingResumeInfoBean("2", "职场", false))
        jobs.add(SettingResumeInfoBean("3", "自由职业", false))
        jobs.add(SettingResumeInfoBean("4", "全职宝妈", false))
        jobs.add(SettingResumeInfoBean("5", "公司职业编", false))


        mJobAdapter.setDatas(jobs)
        mJobAdapter.notifyDataSetChanged()

        // Ends the refresh state of BaseRefreshActivity once all three lists are filled.
        finishRefresh()
    }


    override fun buildContentLayout2(): Int {
        return R.layout.activity_setting_resume_info_one
    }


    /**
     * A single option. id is the value sent to the server, content is the visible label, and check
     * marks the selected item.
     */
    data class SettingResumeInfoBean(
        var id: String,
        var content: String,
        var check: Boolean
    )


    /**
     * A grid adapter that allows a single selection. The selection lives in the check flags of the
     * data items, not in the adapter.
     */
    class PageListAdapter : BaseCompleteRecyclerAdapter<SettingResumeInfoBean> {
        constructor(context: Context) : super(context)
        constructor(context: Context, listener: OnAppListener.OnAdapterListener) : super(context, listener)

        override fun setItemLayout() {
            super.setItemLayout()
            addItemLayout(0, R.layout.item_setting_resume_info_one)
        }

        /**
         * Styles the label by its check flag: the teal stroke and text for the selected item, the
         * grey stroke and black text for the others.
         */
        override fun onBindBaseViewHoder(
            holder: BaseViewHoder,
            position: Int,
            item: SettingResumeInfoBean
        ) {
            val tvContent = holder.getViewById<TextView>(R.id.tv_content)
            tvContent.setText(item.content)
            if (item.check) {
                tvContent.setBackgroundResource(R.drawable.stroke_00d8d8_100)
                tvContent.setTextColor(0xFF00D8D8.toInt())
            } else {
                tvContent.setBackgroundResource(R.drawable.stroke_adadad_100)
                tvContent.setTextColor(Color.BLACK)

            }
            // Clears every flag, checks the tapped item, notifies the listener with type 0 and an
            // empty Bundle, then redraws the whole list so the old selection loses its highlight.
            holder.itemView.setOnClickListener {
                for (datum in datas) {
                    datum.check = false
                }
                item.check = true
                listener.onInteractionAdapter(0, Bundle())
                notifyDataSetChanged()
            }
        }

        /**
         * Scans every item and keeps the last checked one, or returns null if none is checked.
         * Since taps keep at most one item checked, this is the single selection.
         */
        fun getSelBean(): SettingResumeInfoBean? {

            var selBean: SettingResumeInfoBean? = null
            for (datum in datas) {
                if (datum.check) {
                    selBean = datum
                }
            }
            return selBean

        }
    }

}
