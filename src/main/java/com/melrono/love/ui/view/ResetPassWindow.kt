/*
 * A dialog for resetting a forgotten password: it collects a phone number, SMS code and a new
 * password entered twice, checks them locally, and posts them to the server, closing only on
 * success. A second button requests an SMS code for the phone and turns that button into a
 * 60-second countdown, which is cut short if the server reports failure. One CountDownTimer field
 * holds the countdown. Starting a countdown cancels any earlier one, and stopping it clears both
 * the timer and its listener, which also happens on destroy. Both requests run in coroutines
 * launched on Dispatchers.Main and go through handleRequest.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.os.CountDownTimer
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppBaseResponse
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResetPassWindow : BaseDialogFragment() {

    /**
     * Registers the two close ids, the submit id and the get-code id, so taps on them reach
     * onClick.
     */
    override fun onCreate(context: Context) {
        setOnClick(
            R.id.tv_closeButton,
            R.id.closeButton,
            R.id.tv_login_reset_pass,
            R.id.tv_login_getCode
        )
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_closeButton,
            R.id.closeButton -> dismiss()

            R.id.tv_login_reset_pass -> requestForgetPass()

            R.id.tv_login_getCode -> requestGetCode()
        }
    }

    /**
     * Fields are checked in order: phone, code, password, repeat. The first blank one shows its
     * own hint as a toast and ends the method. The two passwords are compared after trimming, so
     * "abc " and "abc" count as equal.
     */
    fun requestForgetPass() {
        val phone = requireView().findViewById<EditText>(R.id.et_rest_pass_phone)
        if (phone.text.toString().trim().isEmpty()) {
            ToastUtils.show(phone.hint)
            return
        }

        val code = requireView().findViewById<EditText>(R.id.et_rest_pass_code)
        if (code.text.toString().trim().isEmpty()) {
            ToastUtils.show(code.hint)
            return
        }

        val pass1 = requireView().findViewById<EditText>(R.id.et_rest_pass_pass1)
        if (pass1.text.toString().trim().isEmpty()) {
            ToastUtils.show(pass1.hint)
            return
        }

        val pass2 = requireView().findViewById<EditText>(R.id.et_rest_pass_pass2)
        if (pass2.text.toString().trim().isEmpty()) {
            ToastUtils.show(pass2.hint)
            return
        }
        if (pass2.text.toString().trim() != pass1.text.toString().trim()) {
            ToastUtils.show("两次密码输入不一致 请重新输入")
            return
        }

        // The fields are read again inside the coroutine and trimmed. Both password copies are
        // sent as "password" and "repass".
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, String>()
            val phoneInput = requireView().findViewById<EditText>(R.id.et_rest_pass_phone)
            val codeInput = requireView().findViewById<EditText>(R.id.et_rest_pass_code)
            val passInput = requireView().findViewById<EditText>(R.id.et_rest_pass_pass1)
            val repassInput = requireView().findViewById<EditText>(R.id.et_rest_pass_pass2)
            map["phone"] = phoneInput.text.toString().trim()
            map["code"] = codeInput.text.toString().trim()
            map["password"] = passInput.text.toString().trim()
            map["repass"] = repassInput.text.toString().trim()

            val response = handleRequest<Any> {
                AppNetManage.getApi(AppNetService::class.java)
                    .postForgetPass(JsonPostUtil.getNormalBody(map))
            }
            // Dismisses only when isSuccessShowAll returns true. A null response or a failed one
            // leaves the dialog open so the user can edit and retry.
            if (response?.isSuccessShowAll() == true) {
                dismiss()
            }
        }
    }

    fun requestGetCode() {
        val phone = requireView().findViewById<EditText>(R.id.et_rest_pass_phone)
        if (phone.text.toString().trim().isEmpty()) {
            ToastUtils.show(phone.hint)
            return
        }

        // The countdown starts before the request is sent, so the button stops taking taps while
        // the request is in flight.
        startCode()
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, String>()
            val phoneInput = requireView().findViewById<EditText>(R.id.et_rest_pass_phone)
            map["phone"] = phoneInput.text.toString().trim()
            map["type"] = "forget"

            val response = handleRequest<Any> {
                AppNetManage.getApi(AppNetService::class.java)
                    .postSmsCode(JsonPostUtil.getNormalBody(map))
            }
            // The button is restored only when a response arrives and is not a success. A null
            // response leaves the countdown to run to its end.
            if (response != null && !response.isSuccessShowAll()) {
                stopCode()
            }
        }
    }

    fun startCode() {
        val getCode = requireView().findViewById<TextView>(R.id.tv_login_getCode)
        getCode.isClickable = false
        // The button shows the full count as soon as the countdown starts.
        requireView().findViewById<TextView>(R.id.tv_login_getCode).text = 60.toString() + "s"
        startCountTimer(60 * 1000L, 1000L, object : TimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so one is added. For example, 59 980 ms gives 59 + 1
                // = 60, and 500 ms gives 0 + 1 = 1.
                var time = (millisUntilFinished / 1000).toInt()
                time += 1
                requireView().findViewById<TextView>(R.id.tv_login_getCode).text =
                    time.toString() + "s"
            }

            override fun onFinish() {
                stopCode()
            }
        })
    }

    /**
     * Called from the timer's onFinish and after a failed code request. It cancels the timer,
     * makes the button clickable again and restores its label.
     */
    fun stopCode() {
        stopCountTimer()
        requireView().findViewById<TextView>(R.id.tv_login_getCode).isClickable =
            true
        requireView().findViewById<TextView>(R.id.tv_login_getCode).text = "获取验证码"
    }

    //CountDownTimer 时间控件
    var mTimer: CountDownTimer? = null
    /**
     * The listener is kept apart from the timer, so stopCountTimer can null it and the timer's
     * callbacks then do nothing.
     */
    var mlistener: TimerListener? = null

    /**
     * 开启倒数计时器
     *
     * @param countDownTime         倒计时时间 毫秒为单位
     * @param countDownInterval     倒计时时间间隔
     * @param timerListener         TimerListener
     */
    fun startCountTimer(
        countDownTime: Long, countDownInterval: Long,
        timerListener: TimerListener
    ) {
        mlistener = timerListener
        // Cancels any running timer first, so only one countdown updates the button at a time.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        mTimer = object : CountDownTimer(countDownTime, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                if (mlistener != null) {
                    mlistener!!.onTick(millisUntilFinished)
                }
            }

            override fun onFinish() {
                if (mlistener != null) {
                    mlistener!!.onFinish()
                }
            }
        }
        mTimer!!.start()
    }

    interface TimerListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    /**
     * 停止计时器
     */
    fun stopCountTimer() {
        mlistener = null
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    /**
     * Cancels the countdown and drops its listener before the fragment is destroyed.
     */
    override fun onDestroy() {
        stopCountTimer()
        super.onDestroy()
    }

    /**
     * Supplies the layout that holds every view id looked up above.
     */
    override fun onCreateContentLayout(): Int = R.layout.window_reset_pass
}
