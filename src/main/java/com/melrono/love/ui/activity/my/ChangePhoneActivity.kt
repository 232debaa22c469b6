/*
 * Screen for changing the account phone number: it shows the current number, and tapping the code
 * button starts a 60-second countdown on that button. The base refresh flow calls request to fill
 * in the number and end the refresh. startCode and stopCode wrap the inherited count timer, and
 * stopCode runs when the timer finishes.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseRefreshActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ChangePhoneActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        initListener()
    }

    private fun initListener() {
        tv_submit.setOnClickListener {
        }

        tv_login_getCode.setOnClickListener { startCode() }
    }

    // Puts the masked current number on screen and ends the refresh so the refresh indicator
    // stops.
    override fun request() {
        tv_phone.text = "130****0000"
        finishRefresh()
    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {
            isFitsSystemWindows = true
            setTitleText("更换手机号")
        }
    }

    fun startCode() {
        // The button is made unclickable so a second tap cannot start another timer before
        // stopCode makes it clickable again.
        tv_login_getCode.isClickable = false
        tv_login_getCode.text = "60s"
        startCountTimer(1000 * 60, 1000, object : BaseActivity.TimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // Adds one so the label counts down from 60s to 1s and never shows 0s: 59500 ms
                // gives 59 + 1 = 60, and 999 ms gives 0 + 1 = 1.
                val num = (millisUntilFinished / 1000).toInt() + 1
                tv_login_getCode.text = "${num}s"
            }

            override fun onFinish() {
                stopCode()
            }

        })
    }

    fun stopCode() {
        stopCountTimer()
        tv_login_getCode.isClickable = true
        tv_login_getCode.text = "获取验证码"
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_change_phone
    }
}
