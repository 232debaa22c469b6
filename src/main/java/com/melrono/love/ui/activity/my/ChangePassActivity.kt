/*
 * Lets the user change their password with an SMS code sent to the phone number on their account.
 * On refresh, request() loads the user info, stores it in mUserInfoBean and shows the phone number
 * with its middle masked. requestGetCode() reads the phone from that stored bean, so it can only
 * go ahead after a load has succeeded. It starts the 60-second button countdown and then asks for
 * the code. requestChangePass() checks the form fields, posts the code and both passwords, and
 * closes the screen on success.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.my.UserInfoBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_change_pass.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *@Description 更改密码
 */
class ChangePassActivity : BaseRefreshActivity() {

    /**
     * Set only by a successful request(); requestGetCode() reads its phone when it builds the SMS
     * request.
     */
    var mUserInfoBean: UserInfoBean? = null

    override fun buildContentLayout(): Int = R.layout.activity_change_pass

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        initListener()
    }

    /**
     * 设置监听器
     */
    private fun initListener() {
        tv_submit.setOnClickListener {
            requestChangePass()
        }
        tv_login_getCode.setOnClickListener {
            requestGetCode()
        }
    }

    override fun request() {
        // finishRefresh() runs after the response is handled, whether or not the load succeeded.
        launch(Dispatchers.Main) {
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getUserInfo()
            }?.apply {
                if (isSuccessShowError()) {
                    mUserInfoBean = data
                    // The non-null assertion assumes that a success check also means data is
                    // present.
                    tv_phone.text = desensitizedPhoneNumber(data!!.phone)
                }
            }
            finishRefresh()
        }
    }

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {
            setFitsSystemWindows(true)
            setTitleText("更改密码")
        }
    }

    /**
     * 将手机号码脱敏显示
     */
    fun desensitizedPhoneNumber(phoneNumber: String): String {
        // An empty number is returned unchanged, without running the regex.
        return if (phoneNumber.isEmpty()) {
            phoneNumber
        } else {
            // The greedy middle group backtracks so the last four characters stay visible:
            // "13812345678" becomes "138****5678". A string with fewer than seven word characters
            // does not match and is returned as it is.
            val regex = Regex("(\\w{3})\\w*(\\w{4})")
            phoneNumber.replace(regex, "$1****$2")
        }
    }


    /**
     * 提交修改找回密码
     */
    fun requestChangePass() {
        // Only the first failing check is reported, in this order: code, first password, second
        // password, then whether the two match. Each empty field shows its own hint text as the
        // message.
        when {
            et_code.text.toString().trim().isEmpty() -> ToastUtils.show(et_code.hint)
            et_pass1.text.toString().trim().isEmpty() -> ToastUtils.show(et_pass1.hint)
            et_pass2.text.toString().trim().isEmpty() -> ToastUtils.show(et_pass2.hint)
            // Both sides are compared after trimming, the same way the values are later sent.
            et_pass1.text.toString().trim() != et_pass2.text.toString().trim() -> ToastUtils.show("两次密码输入不一致 请重新输入")
            else -> {
                launch(Dispatchers.Main) {
                    val map = ArrayMap<String, String>().apply {
                        put("code", et_code.text.toString().trim())
                        put("password", et_pass1.text.toString().trim())
                        put("repass", et_pass2.text.toString().trim())
                    }
                    handleRequest {
                        AppNetManage.getApi(AppNetService::class.java)
                            .postChangePass(JsonPostUtil.getNormalBody(map))
                    }?.apply {
                        // The screen closes only on success; on failure the user stays on the form
                        // with their input intact.
                        if (isSuccessShowAll()) {
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    fun requestGetCode() {
        // Before request() has stored the user info, or when it failed, there is no phone either.
        if (mUserInfoBean?.phone.isNullOrEmpty()) {
            ToastUtils.show("注册手机号为空，请联系客服")
            return
        }
        // The countdown starts before the request is sent, so the button is already unclickable
        // while the call is in flight.
        startCode()
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, String>().apply {
                put("phone", mUserInfoBean!!.phone)
                put("type", "change")
            }
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).postSmsCode(JsonPostUtil.getNormalBody(map))
            }?.apply {
                // A failed send resets the button at once, so the user can ask for a new code.
                if (isSuccessShowAll().not()) {
                    stopCode()
                }
            }
        }
    }

    /**
     * 开始倒计时
     */
    fun startCode() {
        //设置点击事件不能点击
        tv_login_getCode.isClickable = false
        // The button shows the full count at once instead of waiting for the first tick.
        tv_login_getCode.text = "60s"
        startCountTimer(60 * 1000L, 1000L, object : BaseActivity.TimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // Adding one stops the display from reaching 0s: 59500 ms left shows "60s", and
                // 500 ms left shows "1s".
                tv_login_getCode.text = "${(millisUntilFinished / 1000).toInt() + 1}s"
            }

            override fun onFinish() {
                stopCode()
            }
        })
    }

    /**
     * 结束倒计时
     */
    fun stopCode() {
        // Stops the timer as well as resetting the button, so a failed send started mid-countdown
        // leaves no tick running to overwrite the text.
        stopCountTimer()
        tv_login_getCode.isClickable = true
        tv_login_getCode.text = "获取验证码"
    }

    companion object {
        /**
         * Starts the activity with a plain intent that carries no extras; the screen loads its own
         * data in request().
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ChangePassActivity::class.java))
        }
    }
}
