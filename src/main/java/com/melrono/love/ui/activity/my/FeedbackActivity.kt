/*
 * Feedback screen that sends the typed text and the displayed phone number to the server, then
 * closes once the server reports success. Tapping submit runs requestSubmit, which checks the
 * input, builds a JSON body from a map and sends it inside a main-thread coroutine. request only
 * ends the inherited refresh.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.net_retrofitlibrary.JsonPostUtil
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackActivity : BaseRefreshActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusContentColorBar(this, true)
        initListener()
    }

    private fun initListener() {
        tv_submit.setOnClickListener { requestSubmit() }
    }

    override fun request() {
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(context).apply {

            setTitleText("客服咨询")
        }
    }

    fun requestSubmit() {
        // Only a truly empty field is rejected, and its hint is shown as the message; text made
        // only of spaces still goes through.
        if (et_text.text.toString().isEmpty()) {
            ToastUtils.show(et_text.hint.toString())
            return
        }

        launch(Dispatchers.Main) {
            val map = ArrayMap<String, String>()
            map["content"] = et_text.text.toString()
            map["number"] = tv_phone.text.toString()
            // The result is nullable: the apply block runs only when handleRequest returns a
            // response, and the screen stays open unless that response counts as a success.
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).postFeedback(JsonPostUtil.getNormalBody(map))
            }?.apply {
                if (isSuccessShowAll()) {
                    ToastUtils.show("反馈成功")
                    finish()
                }


            }
        }
    }


    override fun buildContentLayout(): Int {
        return R.layout.activity_feedback
    }
}
