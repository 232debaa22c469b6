/*
 * Collects a user's name, sex and birthday, saves them as a resume, and then applies to the job
 * that was passed in through the intent. A caller opens the screen with startActivity, and
 * onCreate reads the job back from the intent and wires up the form controls. request loads the
 * saved resume and shows it in the form through setData. The submit button runs
 * requestPerfectResume, which saves the form; after a successful save it calls both request and
 * requestApply. requestApply signs up for the job, shows the resume again, and on success opens
 * the success screen and closes this screen and the task details screen. The save, the reload and
 * the apply steps share mResumeBean, mSex and mJobId.
 */
package com.melrono.love.ui.activity.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.my.UserResumeActivity
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResumeInfoActivity : BaseRefreshActivity() {

    companion object {
        /**
         * The job is stored under the "bean" key, and onCreate reads it back with
         * getSerializableExtra and a cast to JobDetailBean.
         */
        fun startActivity(context: Context, bean: JobDetailBean) {
            val intent = Intent(context, ResumeInfoActivity::class.java)
            intent.putExtra("bean", bean)
            context.startActivity(intent)
        }
    }

    var mResumeBean: ResumeBean? = null
    lateinit var mJobId:String

    lateinit var mJobDetailBean: JobDetailBean

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so both lateinit job fields are set first. If the extra
        // is missing or has another type, the cast throws here.
        mJobDetailBean = intent.getSerializableExtra("bean") as JobDetailBean
        mJobId = mJobDetailBean.job_id
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        UserResumeActivity.mAges = UserResumeActivity.getAges()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener {
            UserResumeActivity.selAge(
                context,
                findViewById<TextView>(R.id.tv_birthday).text.toString(),
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        findViewById<TextView>(R.id.tv_birthday).text = UserResumeActivity.mAges[options1]
                    }
                })
        }
        findViewById<TextView>(R.id.tv_userSexNv).setOnClickListener { setSexUI("2") }
        findViewById<TextView>(R.id.tv_userSexNan).setOnClickListener { setSexUI("1") }
        // ignore repeated taps within one second
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // lastSubmitTime starts at 0, so the first tap always passes. A second tap 800 ms
            // later is dropped, while one 1200 ms later submits again.
            if (System.currentTimeMillis() - lastSubmitTime > 1 * 1000) {
                requestPerfectResume()
                lastSubmitTime = System.currentTimeMillis()
            }
        }


    }

    /**
     * Holds "1" or "2" once setSexUI has run. A null or empty value means nothing is chosen.
     */
    var mSex: String? = null

    private var lastSubmitTime: Long = 0
    private fun requestPerfectResume() {
        launch(Dispatchers.Main) {
            // Each field goes into the body only when it has a value. The id is sent only when a
            // loaded resume has a non-empty one.
            val map = ArrayMap<String, Any?>()
            if (!mResumeBean?.id.isNullOrEmpty()) map["id"] = mResumeBean?.id
            // A sex of "0" counts as unset and is left out of the body.
            if (!mSex.isNullOrEmpty() && mSex != "0") map["sex"] = mSex
            if (!findViewById<TextView>(R.id.tv_birthday).text.isNullOrEmpty()) map["birthday"] = findViewById<TextView>(
                R.id.tv_birthday
            ).text.toString()
            if (!findViewById<EditText>(R.id.et_userName).text.isNullOrEmpty()) map["real_name"] = findViewById<EditText>(
                R.id.et_userName
            ).text.toString()

            // When the form is empty, nothing is saved and requestApply never runs.
            if (map.isEmpty()) return@launch
            val saveResponse =
                handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).postSaveResume(
                        JsonPostUtil.getNormalBody(
                            map
                        )
                    )
                }
            // A null response ends the flow here. After a successful save, request and
            // requestApply each start their own coroutine, so the reload and the apply finish in
            // no fixed order.
            saveResponse?.let {
                if (it.isSuccessShowError()) {
                    request()
                    requestApply()
                }
            }
        }
    }

    private fun requestApply() {
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any?>()
            map["job_id"] = mJobId
            map["imei"] = com.melrono.love.utils.AppUtils.getClientId(context)
            // Build.BRAND is matched exactly, including case. Any brand that is not listed sends
            // -1.
            val source = when (Build.BRAND) {
                "Xiaomi", "Redmi" -> 3  //小米
                "OPPO" -> 1
                "vivo" -> 2
                else -> -1
            }
            map["source"] = source
            // Devices that do not support this identifier send an empty "oaid" value.
            if (DeviceID.supportedOAID(context)) {
                val oaid: String = DeviceIdentifier.getOAID(context)
                map["oaid"] = oaid ?: ""
            } else {
                map["oaid"] = ""
            }
            val bean =
                handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).postApply(
                        JsonPostUtil.getNormalBody(
                            map
                        )
                    )
                }
            // Any apply response that is not null triggers a resume fetch, and the form is
            // refilled whatever the apply result was. Only an apply that isSuccessShowAll accepts
            // moves on to the success screen.
            bean?.let {
                val resumeResponse = handleRequest { AppNetManage.getApi(AppNetService::class.java).getResume() }
                resumeResponse?.let {
                    it.data?.let { resume -> setData(resume) }
                    if (bean.isSuccessShowAll()) {
                        // The contact is the one the sign-up answer gives, else the job's own.
                        mJobDetailBean.wx = bean.data?.wx ?: mJobDetailBean.wx
                        // The success screen starts first, and then both the task details screen
                        // and this screen are finished through AppManager.
                        GetTaskSuccessActivity.startActivity(context, mJobDetailBean)
                        AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                        AppManager.getInstance().finishActivity(ResumeInfoActivity::class.java)
                    }
                }
            }
        }
    }

    /**
     * Loads the resume for both the first display and the reload after a save. finishRefresh runs
     * for any response that is not null, successful or not.
     */
    override fun request() {
        launch(Dispatchers.Main) {

            var bean =
                handleRequest { AppNetManage.getApi(AppNetService::class.java).getResume() }
            bean?.let {
                if (it.isSuccess()) {
                    if (it.data == null) {
                        // When the call succeeds but returns no resume, this placeholder with
                        // blank strings and zero numbers still goes through setData. mResumeBean
                        // then has an empty id, so a later save sends no "id".
                        it.data = ResumeBean("", "", 0, "", "", "", "", "", "", "", "", "", "", 0, "")
                    }
                    setData(it.data!!)
                }
                finishRefresh()
            }
        }
    }

    /**
     * Replaces whatever the user has typed or picked. The call from requestApply can therefore
     * reset the form after a submit.
     */
    private fun setData(data: ResumeBean) {
        mResumeBean = data
        findViewById<EditText>(R.id.et_userName).setText(data.real_name)
        setSexUI(data.sex)
        findViewById<TextView>(R.id.tv_birthday).text = data.getBirthdayString()

    }

    /**
     * Stores the value first, then sets the text colour, background and start icon of both sex
     * buttons. A value other than null, empty, "1" or "2" is stored, but both buttons keep their
     * current look.
     */
    private fun setSexUI(sex: String?) {
        mSex = sex
        if (sex.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_userSexNv).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tv_userSexNv).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_f1f1f1_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNv).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nv_false,
                0,
                0,
                0
            )

            findViewById<TextView>(R.id.tv_userSexNan).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tv_userSexNan).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_f1f1f1_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNan).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nan_false,
                0,
                0,
                0
            )

        } else if (sex == "1") { //男
            // For "1", tv_userSexNan gets the highlighted colour, the stroke background and the
            // "true" icon, while tv_userSexNv is muted.
            findViewById<TextView>(R.id.tv_userSexNv).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tv_userSexNv).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_f1f1f1_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNv).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nv_false,
                0,
                0,
                0
            )

            findViewById<TextView>(R.id.tv_userSexNan).setTextColor(0xFF00D8D8.toInt())
            findViewById<TextView>(R.id.tv_userSexNan).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.stroke_00d8d8_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNan).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nan_true,
                0,
                0,
                0
            )

        } else if (sex == "2") {  //女
            // For "2" it is the other way round: tv_userSexNv is highlighted and tv_userSexNan is
            // muted.
            findViewById<TextView>(R.id.tv_userSexNv).setTextColor(0xFF00D8D8.toInt())
            findViewById<TextView>(R.id.tv_userSexNv).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.stroke_00d8d8_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNv).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nv_true,
                0,
                0,
                0
            )

            findViewById<TextView>(R.id.tv_userSexNan).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tv_userSexNan).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_f1f1f1_5
                )
            )
            findViewById<TextView>(R.id.tv_userSexNan).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_user_nan_false,
                0,
                0,
                0
            )
        }

    }

    override fun buildContentLayout(): Int {
        return -1
    }

    /**
     * This layout holds every view that the class looks up with findViewById, including the two
     * sex buttons that setSexUI restyles.
     */
    override fun buildContentLayout2(): Int {
        return R.layout.activity_resume_info
    }
}
