/*
 * Loads the user's resume, lets them set tv_birthday, a sex code and a real name, and posts the
 * result back. onCreate reads the launch extras and wires the click handlers, while the base
 * class's refresh hook request() fetches the resume and setData fills the widgets. mSex is shared
 * state written only through setSexUI, both by the two sex buttons and by loaded data, and read by
 * the submit checks and requestPerfectResume. A submit is debounced, validated, then saved; on
 * success this screen closes along with SettingResumeInfoOneActivity, first opening MainActivity
 * when form is 1.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.my.ResumeBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.my.UserResumeActivity.Companion.getAges
import com.melrono.love.ui.activity.my.UserResumeActivity.Companion.mAges
import com.melrono.love.ui.activity.my.UserResumeActivity.Companion.selAge
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.InputMethodUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import kotlinx.android.synthetic.main.activity_setting_resume_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingResumeInfoActivity : BaseRefreshActivity() {
    /**
     * Launch mode read from the "form" extra; only the value 1 changes behaviour, making a
     * successful save also open MainActivity.
     */
    var form: Int = 0
    /**
     * Time in milliseconds of the last accepted submit; it starts at 0, so the first tap always
     * passes the one-second gate.
     */
    private var lastSubmitTime: Long = 0
    lateinit var job_cate_id: String
    /**
     * Resume last loaded by request(); its id, when non-empty, is sent so the save targets that
     * record.
     */
    var mResumeBean: ResumeBean? = null
    /**
     * Current sex code: "1" or "2" from the buttons, or whatever the server returned; null, empty
     * and "0" all count as not chosen.
     */
    var mSex: String? = null
    override fun buildContentLayout(): Int {
        return -1
    }

    override fun buildContentLayout2(): Int {
        return R.layout.activity_setting_resume_info
    }

    companion object {
        /**
         * Both extras are read back in onCreate under the same keys, so the keys must stay in
         * sync.
         */
        fun startActivity(context: Context, form: Int, job_cate_id: String) {
            val intent = Intent(context, SettingResumeInfoActivity::class.java)
            intent.putExtra("form", form)
            intent.putExtra("job_cate_id", job_cate_id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        form = intent.getIntExtra("form", 0)
        job_cate_id = intent.getStringExtra("job_cate_id")

        // Fills the shared age list before any picker can open, since the picker callback indexes
        // mAges by the chosen option.
        mAges = getAges()
        tv_birthday.setOnClickListener {
            InputMethodUtils.close(tv_birthday)
            // The current text is passed so the picker can start at it; the chosen row index
            // options1 maps straight into mAges.
            selAge(context, tv_birthday.text.toString(), OnOptionsSelectListener { options1, option2, options3, v ->
                tv_birthday.setText(mAges.get(options1))
            })
        }
        tv_userSexNv.setOnClickListener {
            setSexUI("2")
        }
        tv_userSexNan.setOnClickListener {
            setSexUI("1")
        }
        tv_submit.setOnClickListener {
            // Taps within one second of the last accepted submit are dropped: submit at 0 ms, a
            // tap at 600 ms is ignored, a tap at 1200 ms is checked again. Taps that fail
            // validation do not move the window.
            if (System.currentTimeMillis() - lastSubmitTime > 1000) {
                // Checks run in the order sex, birthday, name, and only the first missing field is
                // reported; the birthday and name toasts reuse each field's hint text.
                if (mSex.isNullOrEmpty() || mSex.equals("0")) {
                    ToastUtils.show("请选择性别")
                } else if (tv_birthday.text.isNullOrEmpty()) {
                    ToastUtils.show(tv_birthday.hint.toString())
                } else if (et_userName.text.isNullOrEmpty()) {
                    ToastUtils.show(et_userName.hint.toString())
                } else {
                    requestPerfectResume()
                    lastSubmitTime = System.currentTimeMillis()
                }
            }

        }
    }

    private fun requestPerfectResume() {
        // Runs on the main dispatcher because it reads the widgets directly; the network call
        // inside handleRequest is awaited.
        launch(Dispatchers.Main) {

            val map = ArrayMap<String, Any>()

            // Each optional field is added only when set, so unset values are left out of the body
            // rather than sent empty.
            if (!mResumeBean?.id.isNullOrEmpty()) {
                map.put("id", mResumeBean?.id)
            }
            if (!mSex.isNullOrEmpty() && !mSex.equals("0")) {
                map.put("sex", mSex)
            }
            if (!tv_birthday.text.isNullOrEmpty()) {
                map.put("birthday", tv_birthday.text.toString())
            }
            if (!et_userName.text.isNullOrEmpty()) {
                map.put("real_name", et_userName.text.toString())
            }

            map.put("job_cate_id", job_cate_id)

            if (map.isEmpty()) {
                return@launch
            }
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).postSaveResume(JsonPostUtil.getNormalBody(map))
            }
            if (response != null) {
                // On success SettingResumeInfoOneActivity is closed as well, so going back does
                // not return to it.
                if (response.isSuccessShowError()) {
                    if (form == 1) {
                        MainActivity.startActivity(context)
                    }
                    AppManager.getInstance().finishActivity(SettingResumeInfoOneActivity::class.java)
                    finish()
                }
            }

        }
    }

    override fun request() {
        launch(Dispatchers.Main) {
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getResume()
            }
            // finishRefresh is skipped when response is null, so only a non-null response ends the
            // refresh indicator here.
            if (response != null) {
                if (response.isSuccess()) {
                    // A missing resume is replaced by an all-empty ResumeBean so setData still
                    // runs and clears the form; its empty sex resets both buttons to the
                    // unselected look.
                    if (response.data == null) {
                        response.data = ResumeBean("", "", 0, "", "", "", "", "", "", "", "", "", "", 0, "")
                    }
                    setData(response.data!!)
                }
                finishRefresh()
            }
        }
    }

    private fun setData(data: ResumeBean) {
        mResumeBean = data
        et_userName.setText(data.real_name)
        setSexUI(data.sex)

        tv_birthday.setText(data.getBirthdayString())
    }

    /**
     * Stores the code in mSex and restyles the two buttons: "1" highlights tv_userSexNan, "2"
     * highlights tv_userSexNv, and null or empty dims both. Any other value, such as "0", is
     * stored but leaves the previous styling as it was.
     */
    private fun setSexUI(sex: String?) {
        mSex = sex
        if (sex.isNullOrEmpty()) {
            tv_userSexNv.setTextColor(Color.BLACK)
            tv_userSexNv.background = ContextCompat.getDrawable(context, R.drawable.shape_f1f1f1_5)
            tv_userSexNv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nv_false, 0, 0, 0)

            tv_userSexNan.setTextColor(Color.BLACK)
            tv_userSexNan.background = ContextCompat.getDrawable(context, R.drawable.shape_f1f1f1_5)
            tv_userSexNan.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nan_false, 0, 0, 0)
        } else if (sex.equals("1")) {
            tv_userSexNv.setTextColor(Color.BLACK)
            tv_userSexNv.background = ContextCompat.getDrawable(context, R.drawable.shape_f1f1f1_5)
            tv_userSexNv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nv_false, 0, 0, 0)

            tv_userSexNan.setTextColor(0xff00D8D8.toInt())
            tv_userSexNan.background = ContextCompat.getDrawable(context, R.drawable.stroke_00d8d8_5)
            tv_userSexNan.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nan_true, 0, 0, 0)
        } else if (sex.equals("2")) {
            tv_userSexNv.setTextColor(0xff00D8D8.toInt())
            tv_userSexNv.background = ContextCompat.getDrawable(context, R.drawable.stroke_00d8d8_5)
            tv_userSexNv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nv_true, 0, 0, 0)

            tv_userSexNan.setTextColor(Color.BLACK)
            tv_userSexNan.background = ContextCompat.getDrawable(context, R.drawable.shape_f1f1f1_5)
            tv_userSexNan.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_user_nan_false, 0, 0, 0)
        }
    }
}
