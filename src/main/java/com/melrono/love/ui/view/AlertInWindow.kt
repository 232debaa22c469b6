/*
 * Shows an alert dialog that plays the alert's video and lets the user apply for its job.
 * setAlertBean must run before the dialog is created, because onCreate reads mAlertBean at once.
 * The close button stays locked until a countdown in mTimer ends. The enroll button posts the job
 * id to one of two endpoints, chosen by is_show_wx. On success it updates mJobDetailBean, opens
 * the success screen and finishes the task-detail and resume activities.
 */
package com.melrono.love.ui.view

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.ArrayMap
import android.view.View
import android.widget.MediaController

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.home.GetTaskSuccessActivity
import com.melrono.love.ui.activity.home.ResumeInfoActivity
import com.melrono.love.ui.activity.home.TaskDetailsActivity
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.manager.AppManager
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment

import kotlinx.android.synthetic.main.window_alert_in.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlertInWindow: BaseDialogFragment() {

    lateinit var mAlertBean: AlertBean
    /**
     * Built in setAlertBean from the alert's fields, updated with the application result and
     * handed to the success screen.
     */
    lateinit var mJobDetailBean: JobDetailBean
    /**
     * Holds at most one running countdown, since startCountTimer cancels any earlier one before
     * making a new one.
     */
    var mTimer: CountDownTimer? = null

    /**
     * Registering both ids routes their clicks to onClick, and requestData starts playback and the
     * countdown as soon as the dialog is created.
     */
    override fun onCreate(context: Context) {
        setOnClick(R.id.tv_enroll, R.id.tvClose)
        requestData()
    }

    private fun requestData() {
        if (mAlertBean != null) {
            // fall back to a default video when the alert has none
            if (mAlertBean.video_url == null) {
                mAlertBean.video_url="https://video-cdn.example/app_video/1.mp4"
            }
            videoView?.setVideoPath(mAlertBean.video_url)
            val mediaController = MediaController(context)
            videoView?.setMediaController(mediaController)
            videoView?.requestFocus()
            videoView?.start()
            startCode()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvClose -> {
                dismiss()
            }
            R.id.tv_enroll -> {
                requestSign()
            }
        }
    }

    /**
     * Runs on the main dispatcher. If is_show_wx is anything but 1, postApplyNoWx is used and
     * is_show_wx is always set to 0. If the response is null or not a success, nothing happens and
     * the dialog stays open.
     */
    fun requestSign() {
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["job_id"] = mAlertBean.job_id
            if (mAlertBean.is_show_wx != 1) {
                val response = handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).postApplyNoWx(JsonPostUtil.getNormalBody(map))
                }
                when (response?.isSuccessShowAll()) {
                    true -> {
                        mJobDetailBean.is_show_wx = 0
                        // The success screen starts from the current top activity, and only then
                        // are the task-detail and resume activities finished.
                        val topActivity: Activity = AppManager.getInstance().topActivity
                        GetTaskSuccessActivity.startActivity(topActivity, mJobDetailBean)
                        AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                        AppManager.getInstance().finishActivity(ResumeInfoActivity::class.java)
                    }
                    else -> {}
                }
            }else{
                val response = handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).postApply(JsonPostUtil.getNormalBody(map))
                }
                when (response?.isSuccessShowAll()) {
                    true -> {
                        // A successful response is assumed to carry data, so a null body throws
                        // here.
                        val postApplyBean = response.data!!

                        // With no wx in the reply, is_show_wx is set to 0. Otherwise wx is copied
                        // over and is_show_wx is set to 1.
                        if (postApplyBean.wx == null) {
                            mJobDetailBean.is_show_wx = 0
                        } else {
                            mJobDetailBean.wx = postApplyBean.wx
                            mJobDetailBean.is_show_wx = 1
                        }
                        val topActivity: Activity = AppManager.getInstance().topActivity
                        GetTaskSuccessActivity.startActivity(topActivity, mJobDetailBean)
                        AppManager.getInstance().finishActivity(TaskDetailsActivity::class.java)
                        AppManager.getInstance().finishActivity(ResumeInfoActivity::class.java)
                    }
                    else -> {}
                }
            }

        }
    }

    override fun onCreateContentLayout(): Int {
        return R.layout.window_alert_in
    }

    fun setAlertBean(mAlertBean: AlertBean) {
        this.mAlertBean = mAlertBean
        // The job id becomes text by string concatenation, and the third argument is always passed
        // as an empty string.
        mJobDetailBean =
            JobDetailBean("" + mAlertBean.job_id, mAlertBean.job_name, "", mAlertBean.is_alert)

    }

    /**
     * Cancelling first keeps two timers from writing to the same view at once. A null listener
     * just makes the ticks and the finish do nothing.
     */
    fun startCountTimer(millisInFuture:Long,countDownInterval:Long,listener:BaseActivity.TimerListener?){
        if (mTimer!=null){
            mTimer!!.cancel()
            mTimer=null
        }
        mTimer=object :CountDownTimer(millisInFuture,countDownInterval){
            override fun onTick(millsUntilFinished: Long) {
                listener?.onTick(millsUntilFinished)
            }

            override fun onFinish() {
                listener?.onFinish()
            }
        }
        mTimer!!.start()
    }

    /**
     * When no timer is running, only the listener call has any effect.
     */
    fun stopCountTimer(){
        setListener(null)
        if (mTimer!=null){
            mTimer!!.cancel()
            mTimer=null
        }
    }

    // the close button stays disabled for a 3 second countdown
    fun startCode() {
        // Clicks are blocked for the whole countdown and restored in stopCode.
        tvClose.isClickable=false
        tvClose.text = "3s"
        startCountTimer(3000,1000,object :BaseActivity.TimerListener{
            override fun onTick(millsUntilFinished: Long) {
                // Integer division rounds down, so adding 1 shows the seconds left. For a
                // 3000/1000 timer, ticks near 2999, 1999 and 999 give 3s, 2s and 1s.
                val time = (millsUntilFinished / 1000).toInt() + 1
                tvClose?.text = time.toString()+"s"
            }

            override fun onFinish() {
                stopCode()
            }

        })
    }

    fun stopCode() {
        // Stops the timer, then makes the close button clickable again and sets its final label.
        stopCountTimer()
        tvClose?.isClickable=true
        tvClose?.text = "关闭"
    }
}
