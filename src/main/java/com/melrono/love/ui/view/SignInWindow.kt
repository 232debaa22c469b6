/*
 * A dialog that shows whether today's sign-in is done and lets the user sign in. On creation it
 * wires the sign button and close icon, then calls getShopList with page 0 and limit 10, and the
 * returned is_sign value picks the sign button's background. Tapping sign calls getSign. On
 * success it posts a SignInBusBean on the default EventBus for other screens, then fetches the
 * state again so the button updates.
 */
package com.melrono.love.ui.view

import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

//签到窗口
class SignInWindow : BaseDialogFragment() {

    override fun onCreate(context: Context?) {
        setOnClick(R.id.tv_sign, R.id.img_close)
        requestData()
    }

    private fun requestData() {
        // Runs on the main dispatcher, so the view lookups after the awaited request happen on the
        // UI thread.
        launch(Dispatchers.Main) {
            val param = ArrayMap<String, Any>()
            param["page"] = 0
            param["limit"] = 10
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getShopList(param)
            }
            // A null response skips everything, and the button keeps its current background.
            response?.run {
                if (isSuccessShowError()) {
                    // A null value falls through to the active-button branch.
                    val shopBean = response.data
                    // Already signed in today: dimmed button, otherwise the active one
                    if (shopBean != null && shopBean.is_sign == 1) {
                        val tvSign = view!!.findViewById<TextView>(R.id.tv_sign)
                        tvSign.setBackgroundResource(R.drawable.shape_4000d8d8_10)
                    } else {
                        val tvSign = view!!.findViewById<TextView>(R.id.tv_sign)
                        tvSign.setBackgroundResource(R.drawable.shape_00d8d8_5)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }

            R.id.tv_sign -> {
                requestSign()
            }
        }
    }

    //签到
    fun requestSign() {
        launch(Dispatchers.Main) {
            val response = handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getSign()
            }
            response?.run {
                if (isSuccessShowAll()) {
                    // The event goes out first, then requestData reads is_sign again, so the
                    // button dims only once the server reports the sign-in.
                    EventBus.getDefault().post(BaseEventBusBean.SignInBusBean())
                    requestData()
                }
            }
        }
    }

    /**
     * Supplies the layout that must contain tv_sign and img_close, which are looked up above.
     */
    override fun onCreateContentLayout(): Int = R.layout.window_sign_in
}
