/*
 * Requests the advertisement with type 1 on the main dispatcher as soon as the page opens. If the
 * returned AlertBean has is_alert equal to 1, it shows a DialogInWindow pop-up. startActivity
 * opens the page with no transition animation.
 */
package com.melrono.love.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap

import com.melrono.love.R
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.AlertBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.view.DialogInWindow
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**首页弹框页面*/
class HomeDialogActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_home_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this@HomeDialogActivity, 0)
        AppUtils.setStatusContentColorBar(this@HomeDialogActivity,true)
        launch(Dispatchers.Main){
            // The request runs inside handleRequest. A null result is checked below and leads to
            // no pop-up.
            val response =  handleRequest{
                val params = ArrayMap<String, Any>()
                params["type"] = 1
                AppNetManage.getApi(AppNetService::class.java).getAdvertisement(params)
            }
            if (null != response) {
                // A response without data shows no pop-up.
                mAlertBean = response.data ?: return@launch
                // Only the exact value 1 shows the pop-up; any other value leaves the page without
                // a dialog.
                if(mAlertBean.is_alert() == 1){
                    launch {
                        // The dialog is shown from a child coroutine after a 100 ms delay, not
                        // directly in the response branch.
                        delay(100)
                        val dialog = DialogInWindow()
                        dialog.setAlertBean(mAlertBean,this@HomeDialogActivity)
                        dialog.show(supportFragmentManager,"DialogInWindow")
                    }
                }
            }
        }
    }

    /**
     * Assigned only when a response carries data. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAlertBean: AlertBean

    companion object {
        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, HomeDialogActivity::class.java))
            // Both animation ids are 0, so the page appears without an enter or exit transition.
            context.overridePendingTransition(0,0)
        }
    }
}
