/*
 * Shows a consent dialog whose text embeds two tappable links that open the privacy policy and
 * user agreement in TextActivity, and reports the user's choice to the host through listener.
 * onCreate fills the text first and then wires the two buttons. Both steps read views through
 * requireView, so the layout from onCreateContentLayout must already be inflated. Declining sends
 * code 0. Agreeing starts a coroutine that uploads a client id and OAID, and sends code 1 straight
 * away.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.TextActivity
import com.melrono.love.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementWindow : BaseDialogFragment() {
    override fun onCreate(context: Context) {
        initData()
        initListener()
    }

    private fun initData() {

        // Without a movement method on the TextView, the ClickableSpan objects below would be
        // drawn but would never receive taps.
        requireView().findViewById<TextView>(R.id.tv_content).movementMethod=LinkMovementClickMethod()
         val privacyPolicy = SpannableString("隐私政策")
        // The span covers indices 0 to 4, exactly the four characters of the label, so the whole
        // word is styled and tappable.
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun updateDrawState(tp: TextPaint) {
                super.updateDrawState(tp)
                tp.color = 0xFF00D8D8.toInt()//设置文字颜色
                tp.isUnderlineText = true//下划线
            }
            override fun onClick(widget: View) {
                TextActivity.startActivity(context,TextActivity.TYPE_PRIVACY_POLICY)
            }
        }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
         val userAgreement = SpannableString("用户协议")
        userAgreement.setSpan(object :ClickableSpan(){
            override fun updateDrawState(tp: TextPaint) {
                super.updateDrawState(tp)
                tp.color = 0xFF00D8D8.toInt()//设置文字颜色
                tp.isUnderlineText = true//下划线
            }
            override fun onClick(widget: View) {
                TextActivity.startActivity(context,TextActivity.TYPE_USER_AGREEMENT)
            }
        },0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Clearing the text first keeps a repeated call from appending the sentence and the links
        // a second time.
        requireView().findViewById<TextView>(R.id.tv_content).text = ""
        requireView().findViewById<TextView>(R.id.tv_content).append("感谢您对就爱学配音兼职一直以来的信任！ 我们严格按照相关法律法规要求收集、使用您的信息，并确保您的个人信息保护安全可控。 请阅读并同意以下协议")
        requireView().findViewById<TextView>(R.id.tv_content).append("本人已阅读并同意 ")
        requireView().findViewById<TextView>(R.id.tv_content).append(privacyPolicy)
        requireView().findViewById<TextView>(R.id.tv_content).append(" 和 ")
        requireView().findViewById<TextView>(R.id.tv_content).append(userAgreement)

    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.txt_disagree).setOnClickListener {
            listener?.onInteractionFragment(0, null, null)
        }
        requireView().findViewById<TextView>(R.id.txt_agree).setOnClickListener {
            // The upload runs in a coroutine, so the click handler does not wait for it.
            launch(Dispatchers.Main) {
                val map = ArrayMap<String, String>()
                map["imei"] = AppUtils.getClientId(context)
                // When OAID is unsupported the key is still sent, with an empty value, so the map
                // always holds both keys.
                if (DeviceID.supportedOAID(context)){
                    val oaid: String = DeviceIdentifier.getOAID(context)
                    if (oaid != null) {
                        map["oaid"] = oaid
                    } else {
                        map["oaid"] = ""
                    }
                }else{
                    map["oaid"] = ""
                }
                val result= handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).createDeviceInfo(map)
                }
                result?.isSuccess()
            }
             // This runs as soon as launch returns, so the host learns of the agreement before the
             // upload finishes, whatever its result.
             listener?.onInteractionFragment(1, null, null)
        }
    }

    /**
     * Supplies the layout that holds tv_content and both buttons looked up above.
     */
    override fun onCreateContentLayout(): Int {
        return R.layout.window_agreement
    }
}
