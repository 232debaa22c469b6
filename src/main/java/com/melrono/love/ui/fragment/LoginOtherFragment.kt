/*
 * Runs an SMS-code login screen: the user enters a phone number, requests a code, then submits
 * phone, code and name. The submit only goes ahead once the agreement toggle is selected. A
 * 60-second countdown on the code button starts before the code request is sent, and it is reset
 * early when the server reports failure. On a successful login the phone is saved under
 * "USER_NAME" so the next onViewCreated pre-fills it. The login result and the form value are then
 * handed to LoginOneCickFragment.loginSuccess.
 */
package com.melrono.love.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.TextActivity
import com.melrono.love.ui.view.LinkMovementClickMethod
import com.melrono.love.ui.view.ResetPassWindow
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.tools.PreferenceTools
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginOtherFragment : BaseFragment() {

    companion object {
        val TAG = "LoginOtherFragment"

        /**
         * The form value is stored in the arguments Bundle and read back in onAttach. Creating the
         * fragment without this factory leaves no arguments, so requireArguments in onAttach would
         * throw.
         */
        fun getFragment(form: Int): LoginOtherFragment {
            return LoginOtherFragment().apply {
                arguments = Bundle().apply {
                    putInt("form", form)
                }
            }
        }
    }

    var form = 0
    /**
     * Assigned in onViewCreated; reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mResetPassWindow: ResetPassWindow

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The default of 0 applies only when the Bundle exists but has no "form" key.
        form = requireArguments().getInt("form", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_other
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ImageView's selected state is the consent flag that the login click checks, so it
        // starts unselected every time the view is created. Only the state is reset here, not the
        // drawable.
        requireView().findViewById<ImageView>(R.id.img_login_ty).setSelected(false)
        initListener()
        mResetPassWindow = ResetPassWindow()
        val userName = PreferenceTools.getInstance().readPreferences("USER_NAME", "")
        // The saved phone is restored here, or an empty field when nothing has been saved yet.
        requireView().findViewById<EditText>(R.id.et_code_phone).setText(userName)
    }

    var privacyPolicyName = ""
    var userAgreementName = ""

    private fun initListener() {
        // Clicking the row toggles the selected flag and swaps the icon between the default and
        // checked drawables, keeping both in step.
        requireView().findViewById<LinearLayout>(R.id.ll_xieyi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireView().findViewById<ImageView>(R.id.img_login_ty).isSelected) {
                    requireView().findViewById<ImageView>(R.id.img_login_ty).setSelected(false)
                    requireView().findViewById<ImageView>(R.id.img_login_ty).setImageResource(R.drawable.login_default)
                } else {
                    requireView().findViewById<ImageView>(R.id.img_login_ty).setSelected(true)
                    requireView().findViewById<ImageView>(R.id.img_login_ty).setImageResource(R.drawable.login_check)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_login_getCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestGetCode()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Consent is checked before field validation, so an unchecked box only shows the
                // toast and never reaches requestCodeLogIn.
                if (!requireView().findViewById<ImageView>(R.id.img_login_ty).isSelected) {
                    // privacyPolicyName and userAgreementName are never assigned here, so this
                    // message uses their initial empty values unless they are set elsewhere.
                    ToastUtils.show("请阅读并同意" + privacyPolicyName + "和" + userAgreementName)
                    return
                }

                requestCodeLogIn()
            }
        })

        // Clickable spans only react to taps when the TextView has a movement method installed.
        // This one uses LinkMovementClickMethod.
        requireView().findViewById<TextView>(R.id.tv_login_ty).setMovementMethod(LinkMovementClickMethod())
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // 0xFF0D79FF is an ARGB Long with a full-alpha byte. toInt() keeps the low 32 bits
                // as an opaque color.
                ds.color = 0xFF0D79FF.toInt()
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                TextActivity.startActivity(context, TextActivity.TYPE_PRIVACY_POLICY)
            }
        }

        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = 0xFF0D79FF.toInt()
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                TextActivity.startActivity(context, TextActivity.TYPE_USER_AGREEMENT)
            }
        }

        val spannableString1: SpannableString = SpannableString("隐私政策")
        // The span covers the whole word, from 0 to its length. EXCLUSIVE_EXCLUSIVE stops text
        // typed at either edge from joining the link.
        spannableString1.setSpan(clickableSpan1, 0, "隐私政策".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableString2: SpannableString = SpannableString("用户协议")
        spannableString2.setSpan(clickableSpan2, 0, "用户协议".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The text is cleared first so that rebuilding the view does not append a second copy of
        // the sentence.
        requireView().findViewById<TextView>(R.id.tv_login_ty).setText("")
        requireView().findViewById<TextView>(R.id.tv_login_ty).append("本人已阅读并同意 ")
        requireView().findViewById<TextView>(R.id.tv_login_ty).append(spannableString1)
        requireView().findViewById<TextView>(R.id.tv_login_ty).append(" 和 ")
        requireView().findViewById<TextView>(R.id.tv_login_ty).append(spannableString2)
    }

    fun requestGetCode() {
        val phone = requireView().findViewById<EditText>(R.id.et_code_phone).text.toString().trim()
        if (phone.isEmpty()) {
            ToastUtils.show(requireView().findViewById<EditText>(R.id.et_code_phone).hint)
            return
        }

        // The countdown starts, and the button is disabled, before the coroutine runs, so repeated
        // taps cannot send several requests.
        startCode()
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["phone"] = requireView().findViewById<EditText>(R.id.et_code_phone).text.toString().trim()
            map["type"] = "login"
            val respBean = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).postSmsCode(JsonPostUtil.getNormalBody(map))
            }
            // A null result skips all handling, so the countdown keeps running. Only a non-null
            // response that is not a success stops it early.
            if (respBean != null) {
                if (!respBean.isSuccessShowAll()) {
                    stopCode()
                }
            }
        }
    }

    fun requestCodeLogIn() {
        val phone = requireView().findViewById<EditText>(R.id.et_code_phone).text.toString().trim()
        // Fields are checked in order: phone, then code, then name. Only the hint of the first
        // empty one is shown as a toast.
        if (phone.isEmpty()) {
            ToastUtils.show(requireView().findViewById<EditText>(R.id.et_code_phone).hint)
            return
        }
        val code = requireView().findViewById<EditText>(R.id.et_code_code).text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.show(requireView().findViewById<EditText>(R.id.et_code_code).hint)
            return
        }
        val name = requireView().findViewById<EditText>(R.id.et_code_name).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.show(requireView().findViewById<EditText>(R.id.et_code_name).hint)
            return
        }
        launch(Dispatchers.Main) {
            val map = ArrayMap<String, Any>()
            map["phone"] = requireView().findViewById<EditText>(R.id.et_code_phone).text.toString().trim()
            map["code"] = requireView().findViewById<EditText>(R.id.et_code_code).text.toString().trim()
            map["real_name"] = requireView().findViewById<EditText>(R.id.et_code_name).text.toString().trim()
            map["pkg"] = 1
            // This is an exact, case-sensitive match on Build.BRAND. Xiaomi and Redmi both map to
            // 3, and Huawei and HONOR both map to 4. Any brand not listed, including a different
            // spelling, sends 5.
            map["source"] = when (Build.BRAND) {
                "Xiaomi" -> 3
                "OPPO" -> 1
                "vivo" -> 2
                "Huawei" -> 4
                "Redmi" -> 3
                "HONOR" -> 4
                else -> 5
            }
            val respBean = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).postSmsLogin(JsonPostUtil.getNormalBody(map))
            }
            if (respBean != null) {
                if (respBean.isSuccessShowAll()) {
                    // The untrimmed field text is saved, so any surrounding spaces are restored at
                    // the next pre-fill.
                    PreferenceTools.getInstance().writePreferences("USER_NAME", requireView().findViewById<EditText>(R.id.et_code_phone).text.toString())
                    // data!! throws if a successful response carries no data.
                    LoginOneCickFragment.loginSuccess(activity, respBean.data!!, form)
                }
            }
        }
    }

    fun startCode() {
        requireView().findViewById<TextView>(R.id.tv_login_getCode).isClickable = false
        requireView().findViewById<TextView>(R.id.tv_login_getCode).text = "60s"
        // This is a 60000 ms total with 1000 ms ticks, handed to the base fragment's timer.
        startCountTimer(60 * 1000,
            1000, object : TimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    val tick = millisUntilFinished / 1000
                    // Adding 1 makes the display round up. For example, 59400 ms left gives 59 + 1
                    // = "60s", and 400 ms left shows "1s" rather than "0s".
                    requireView().findViewById<TextView>(R.id.tv_login_getCode).text = (tick + 1).toString() + "s"
                }

                override fun onFinish() {
                    stopCode()
                }
            })
    }

    /**
     * Called both when the timer finishes and when the code request fails. It cancels the timer
     * and restores the clickable label.
     */
    fun stopCode() {
        stopCountTimer()
        requireView().findViewById<TextView>(R.id.tv_login_getCode).isClickable = true
        requireView().findViewById<TextView>(R.id.tv_login_getCode).text = "获取验证码"
    }
}
