/*
 * Shows and edits the user's profile: a name, a phone number, and an age, education and job, each
 * picked from a fixed list and stored as a string id. request() loads the profile, and setData
 * fills the views and the three id fields. Each picker then overwrites one label and its id
 * together. requestSubmit sends the ids, not the label text, back as JSON; on success it posts a
 * refresh event and reloads through request(). The labels on screen and the ids sent are kept in
 * step only by writing both in the same branch.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.my.UserInfoBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.JsonTools
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_userinfo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseRefreshActivity() {

    /**
     * Set by setData on each successful load; reading it before the first load completes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUserInfoBean: UserInfoBean

    /**
     * These ids, not the visible labels, are what requestSubmit sends. Age uses "1" to "6",
     * education "1" to "4" and job "1" to "5", in the same order as the picker lists. They stay
     * "1" until setData or a picker writes them.
     */
    var ageId = "1"
    var eduId = "1"
    var jobId = "1"

    companion object {
        /**
         * No extras are passed; everything the form shows comes from the getUserInfo call in
         * request().
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        // The avatar is always the bundled app logo; no image field from the bean is used here.
        img_tx.setActualImageResource(R.drawable.new_app_logo)
        initListener()
    }

    private fun initListener() {
        tv_age.setOnClickListener { selAge() }
        et_edu.setOnClickListener { selEdu() }
        et_job.setOnClickListener { selJob() }
        tv_next.setOnClickListener { requestSubmit() }
    }

    override fun request() {
        // When handleRequest yields null, the ?.run block is skipped and the form keeps its
        // current contents. A successful response with null data still fills the form, using the
        // placeholder bean.
        launch(Dispatchers.Main) {
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getUserInfo()
            }?.run {
                if (isSuccess()) {
                    if ((data == null)) {
                        data = UserInfoBean(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0,
                            "",
                            "",
                            ""
                        )
                    }
                    // The 17-field placeholder has empty age, edu and job, so setData shows the
                    // fallback labels (50岁以上, 大专, 职场) with their ids.
                    setData(data!!)
                }
            }
            // This runs whatever the outcome, a failed request included, so the refresh indicator
            // always stops.
            finishRefresh()
        }
    }

    /**
     * The ids are copied first so that a known value keeps its own id; only an unknown value has
     * it replaced. For example, age "4" shows 30-34岁 and keeps ageId "4". Age "6" lands in the
     * else branch yet still ends as 50岁以上 with id "6", which matches the sixth picker item.
     */
    private fun setData(data: UserInfoBean) {
        mUserInfoBean = data
        // The phone number is shown in tv_date.
        et_name.setText(data.real_name)
        tv_date.setText(data.phone)
        ageId = data.age
        eduId = data.edu
        jobId = data.job

        // An unknown value shows the fallback label and keeps that label's picker id: 50岁以上 is
        // "6", 大专 "3" and 职场 "2".
        if (data.age == "1") {
            tv_age.setText("未满20岁")
        } else if (data.age == "2") {
            tv_age.setText("20-24岁")
        } else if (data.age == "3") {
            tv_age.setText("25-29岁")
        } else if (data.age == "4") {
            tv_age.setText("30-34岁")
        } else if (data.age == "5") {
            tv_age.setText("35-49岁")
        } else {
            tv_age.setText("50岁以上")
            ageId = "6"
        }

        if (data.edu == "1") {
            et_edu.setText("高中以下")
        } else if (data.edu == "2") {
            et_edu.setText("高中")
        } else if (data.edu == "3") {
            et_edu.setText("大专")
        } else if (data.edu == "4") {
            et_edu.setText("本科及以上")
        } else {
            et_edu.setText("大专")
            eduId = "3"
        }

        if (data.job == "1") {
            et_job.setText("学生")
        } else if (data.job == "2") {
            et_job.setText("职场")
        } else if (data.job == "3") {
            et_job.setText("自由职业")
        } else if (data.job == "4") {
            et_job.setText("全职宝妈")
        } else if (data.job == "5") {
            et_job.setText("公司职业编")
        } else {
            et_job.setText("职场")
            jobId = "2"
        }
    }


    /**
     * 创建一个标题栏类
     */
    override fun buildTitleBar(): ITitleBar {
        val titleBar = DefaultTitleBar(context)
        titleBar.setTitleText("个人信息")
        return titleBar
    }

    /**
     * A key is added only when its view shows text, and the name is trimmed, so " abc " is sent as
     * "abc". For age, education and job, the stored id is sent rather than the label. If all four
     * views are empty, nothing is sent and no message appears.
     */
    private fun requestSubmit() {
        val map = ArrayMap<String, String?>()
        if (!et_name.text.isNullOrEmpty()) {
            map["real_name"] = et_name.text.toString().trim()
        }
        if (!et_edu.text.isNullOrEmpty()) {
            map["edu"] = eduId
        }
        if (!tv_age.text.isNullOrEmpty()) {
            map["age"] = ageId
        }
        if (!et_job.text.isNullOrEmpty()) {
            map["job"] = jobId
        }

        if (map.isEmpty()) {
            return
        }
        launch(Dispatchers.Main) {
            handleRequest {
                // The map is turned into a JSON string by JsonTools, then wrapped by JsonPostUtil
                // as the request body.
                AppNetManage.getApi(AppNetService::class.java).postUpdateInfo(
                    JsonPostUtil.getJson(JsonTools.toJSON(
                        map))
                )
            }?.run {
                // The event is posted before the reload, so other subscribers refresh at about the
                // same time. request() then rereads the profile, and the form shows what the
                // server stored rather than the local picks.
                if (isSuccessShowAll()) {
                    EventBus.getDefault().post(BaseEventBusBean.refreshUserInfoEventBusBean())
                    request()
                }
            }
        }
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_userinfo
    }


    /**
     * Each call builds a new picker. setSelectOptions(0) always opens it on the first item,
     * whatever the current age is. Dismissing it, including by tapping outside, changes nothing,
     * because only the select listener writes tv_age and ageId.
     */
    private fun selAge() {
        // 条件选择器初始化
        val options1Items = ArrayList<String>() //一级菜单
        options1Items.add("未满20岁")
        options1Items.add("20-24岁")
        options1Items.add("25-29岁")
        options1Items.add("30-34岁")
        options1Items.add("35-49岁")
        options1Items.add("50岁以上")

        val pvOptions = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                when (options1) {
                    0 -> {
                        tv_age.setText("未满20岁")
                        ageId = "1"
                    }
                    1 -> {
                        tv_age.setText("20-24岁")
                        ageId = "2"
                    }
                    2 -> {
                        tv_age.setText("25-29岁")
                        ageId = "3"
                    }
                    3 -> {
                        tv_age.setText("30-34岁")
                        ageId = "4"
                    }
                    4 -> {
                        tv_age.setText("35-49岁")
                        ageId = "5"
                    }
                    5 -> {
                        tv_age.setText("50岁以上")
                        ageId = "6"
                    }
                }
            })
            .setOutSideCancelable(true)
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择年龄")
            .setCancelColor(0xFF999999.toInt())
            .setCancelText("取消")
            .setItemVisibleCount(4)
            .setSubmitColor(0xFF999999.toInt())
            .setSubmitText("确认")
            .setSelectOptions(0).build<Any>()
        // A single list gives a one-column picker, so the row order here must match the when
        // branches above.
        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }

    /**
     * Follows the same pattern as selAge, with four rows mapped to ids "1" to "4". 大专 is row 2,
     * giving id "3", the same id setData falls back to for an unknown education value.
     */
    private fun selEdu() {
        // 条件选择器初始化
        val options1Items = ArrayList<String>() //一级菜单
        options1Items.add("高中以下")
        options1Items.add("高中")
        options1Items.add("大专")
        options1Items.add("本科及以上")

        val pvOptions = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                when (options1) {
                    // Row index plus one gives eduId; for example, row 3 gives 本科及以上 with "4".
                    0 -> {
                        et_edu.setText("高中以下");
                        eduId = "1"
                    }
                    1 -> {
                        et_edu.setText("高中");
                        eduId = "2"
                    }
                    2 -> {
                        et_edu.setText("大专");
                        eduId = "3"
                    }
                    3 -> {
                        et_edu.setText("本科及以上");
                        eduId = "4"
                    }
                }
            })
            .setOutSideCancelable(true)
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择学历")
            .setCancelColor(0xFF999999.toInt())
            .setCancelText("取消")
            .setItemVisibleCount(4)
            .setSubmitColor(0xFF999999.toInt())
            .setSubmitText("确认")
            .setSelectOptions(0).build<Any>()
        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }


    /**
     * Follows the same pattern with five rows and ids "1" to "5". 职场 is row 1, giving id "2",
     * which matches the fallback id setData uses for an unknown job value.
     */
    private fun selJob() {
        // 条件选择器初始化
        val options1Items = ArrayList<String>() //一级菜单
        options1Items.add("学生")
        options1Items.add("职场")
        options1Items.add("自由职业")
        options1Items.add("全职宝妈")
        options1Items.add("公司职业编")

        val pvOptions = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                when (options1) {
                    // Row index plus one gives jobId; for example, row 4 gives 公司职业编 with "5". No
                    // branch exists past row 4, matching the five items in the list.
                    0 -> {
                        et_job.setText("学生");
                        jobId = "1"
                    }
                    1 -> {
                        et_job.setText("职场");
                        jobId = "2"
                    }
                    2 -> {
                        et_job.setText("自由职业");
                        jobId = "3"
                    }
                    3 -> {
                        et_job.setText("全职宝妈");
                        jobId = "4"
                    }
                    4 -> {
                        et_job.setText("公司职业编");
                        jobId = "5"
                    }

                }
            })
            .setOutSideCancelable(true)
            .setTitleBgColor(0xFFFFFFFF.toInt())
            .setBgColor(0xFFFFFFFF.toInt())
            .setLineSpacingMultiplier(3f)
            .setTitleColor(0xFF000000.toInt())
            .setTitleText("请选择职业")
            .setCancelColor(0xFF999999.toInt())
            .setCancelText("取消")
            .setItemVisibleCount(4)
            .setSubmitColor(0xFF999999.toInt())
            .setSubmitText("确认")
            .setSelectOptions(0).build<Any>()

        // The picker is not kept in a field, so every tap on et_job creates and shows a fresh one.
        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }
}
