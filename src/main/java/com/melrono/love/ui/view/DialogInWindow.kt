/*
 * Shows a job sign-up dialog over a host activity. The host calls setAlertBean before the dialog
 * builds its view; that call stores the alert, starts a fetch of the job's detail and keeps the
 * host. After the view is made, onCreate wires the copy and close buttons and loads the animated
 * background. A tap on copy posts a sign-up with device identifiers. On success it opens the
 * success screen with the job detail and closes both this dialog and the host.
 */
package com.melrono.love.ui.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.ArrayMap
import android.view.View
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.utils.AppUtils
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogInWindow : BaseDialogFragment() {

    /**
     * Assigned only in setAlertBean, and its job_id keys both the detail fetch and the sign-up
     * post.
     */
    lateinit var mAlertBean: AlertBean
    /**
     * Filled by the detail fetch; its wx may be replaced by the sign-up answer before it goes to
     * the success screen.
     */
    lateinit var mJobDetailBean: JobDetailBean
    lateinit var myactivity: Activity

    /**
     * setAlertBean must have run before this, because requestData reads the lateinit mAlertBean,
     * and a read before assignment throws.
     */
    override fun onCreate(context: Context) {
        setOnClick(R.id.contact_wechat_clip_tv, R.id.dismiss_iv)
        requestData()
    }

    private fun requestData() {
        if (mAlertBean != null) {
            ImageShowUtils.setGifImgUrl(
                requireView().findViewById(R.id.icon_bg),
                "res:///${R.drawable.dialog_in_bg}"
            )
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.dismiss_iv -> {
                dismiss()
                // Passing 0 and 0 right after finish removes the exit animation, so the host
                // vanishes together with the dialog.
                myactivity.finish()
                myactivity.overridePendingTransition(
                    0,
                    0
                )
            }
            R.id.contact_wechat_clip_tv -> {
                // The success screen needs the job's detail, so there is no sign-up without it.
                if (::mJobDetailBean.isInitialized) requestSign(myactivity)
            }
        }
    }


    /**
     * Runs on the main dispatcher and does nothing visible when the post fails or is not a
     * success.
     */
    fun requestSign(myactivity: Activity) {
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["job_id"] = mAlertBean.job_id
            map["imei"] = AppUtils.getClientId(context)
            // oaid is an empty string both when the device lacks OAID support and when the lookup
            // returns null, so the key is always sent.
            if (DeviceID.supportedOAID(context)) {
                DeviceIdentifier.getOAID(context)
                    ?.let {
                        map["oaid"] = it
                    }
                    ?: kotlin.run {
                        map["oaid"] = ""
                    }
            } else {
                map["oaid"] = ""

            }
            // The brand match is exact and case-sensitive. For example, "Redmi" sends 3, while
            // "redmi" or any unlisted brand sends -1.
            map["source"] = when (Build.BRAND) {
                "vivo" -> {
                    2
                }
                "Xiaomi" -> {
                    3
                }
                "Redmi" -> {
                    3
                }
                "OPPO" -> {
                    1
                }
                else -> {
                    -1
                }
            }
            // When handleRequest gives null, the ?.run block is skipped, so the dialog stays open.
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java)
                    .postApply(
                        JsonPostUtil.getNormalBody(
                            map
                        )
                    )
            }
                ?.run {
                    if (this.isSuccessShowAll()) {
                        // The contact is the one the sign-up answer gives, else the job's own.
                        mJobDetailBean.wx = data?.wx ?: mJobDetailBean.wx
                        // Started from the activity on top of AppManager's stack, not from
                        // myactivity, which is finished just after.
                        GetTaskSuccessActivity.startActivity(
                            AppManager.getInstance().getTopActivity(),
                            mJobDetailBean
                        )
                        dismiss()
                        myactivity.finish()
                        myactivity.overridePendingTransition(
                            0,
                            0
                        )
                    }
                }
        }
    }


    /**
     * Starts the job-detail fetch and returns at once, so mJobDetailBean stays unset until that
     * request succeeds.
     */
    fun setAlertBean(mAlertBean: AlertBean, myactivity: Activity) {
        this.mAlertBean = mAlertBean
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["job_id"] = mAlertBean.job_id
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java)
                    .getJobDetail(
                        map
                    )
            }
                ?.run {
                    if (this.isSuccessShowError()) {
                        data?.run {
                            // mJobDetailBean is set only if the detail request returns success
                            // with non-null data; until then a tap on copy does nothing.
                            mJobDetailBean = this
                        }
                    }
                }
        }
        // onClick and requestSign read this field, so setAlertBean must run before the user can
        // tap.
        this.myactivity = myactivity

    }

    override fun onCreateContentLayout(): Int = R.layout.window_dialog_in


}
