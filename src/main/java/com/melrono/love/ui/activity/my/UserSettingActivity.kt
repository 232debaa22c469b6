/*
 * Runs the settings screen with three actions: opening the about page, logging out, and closing
 * the account after a confirmation dialog. Both server actions launch a coroutine on the main
 * dispatcher from the activity itself and pass the API call to handleRequest, whose result may be
 * null. When the result is null, nothing happens locally. Only when the success check passes is
 * the local session cleared through UserInfoManage. After logging out the screen opens the login
 * activity with the value 1, while closing the account calls initData instead. Pull-to-refresh
 * only ends the refresh.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.melrono.love.R
import com.melrono.love.app.UserInfoManage
import com.melrono.love.app.handleRequest
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.Builder
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserSettingActivity : BaseRefreshActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UserSettingActivity::class.java))
        }
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_user_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made transparent with dark content; the title bar later sets
        // fitsSystemWindows so its title does not sit under the status bar.
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        initListener()
        initData()
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.ll_button1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //关于我们
                AboutActivity.startActivity(getContext())
            }
        })
        findViewById<LinearLayout>(R.id.ll_button3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //退出登录
                requestLogOut()
            }
        })
        findViewById<LinearLayout>(R.id.ll_button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //注销账号
                Builder().setContent("账号注销后无法恢复!确认注销吗 ")
                    .setButton2("取消")
                    .setButton3("确认")
                    .setDialogListener(object : DialogInterface.OnClickListener {
                        // Only the positive button sends the close-account request; any other
                        // button skips straight to dismissing.
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    launch(Dispatchers.Main) {
                                        // A null result skips the apply block, so the local
                                        // session stays untouched.
                                        handleRequest {
                                            AppNetManage.getApi(AppNetService::class.java).getCloseAccount()
                                        }?.apply {
                                            if (isSuccessShowError()) {
                                                // The session is cleared only after the server
                                                // confirms, and initData then refreshes the screen.
                                                UserInfoManage.getInstance().logOut()
                                                initData()
                                            }
                                        }
                                    }
                                }
                            }
                            // The dialog is dismissed for every button right away, because launch
                            // returns before the request completes.
                            dialog?.dismiss()
                        }
                    })
                    .show(getContext())
            }
        })
    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(getContext()).apply {
            setFitsSystemWindows(true)
            setTitleText("设置")
        }
    }

    private fun requestLogOut() {
        launch(Dispatchers.Main) {
            handleRequest {
                AppNetManage.getApi(AppNetService::class.java).getLogOut()
            }?.apply {
                // Here the result is checked with isSuccessShowAll, while closing the account uses
                // isSuccessShowError.
                if (isSuccessShowAll()) {
                    // The local session is cleared before the login screen opens, so that screen
                    // starts without the old user.
                    UserInfoManage.getInstance().logOut()
                    ToastUtils.show("退出登录成功")
                    LogInActivity.startActivity(this@UserSettingActivity, 1)
                }
            }
        }
    }


    override fun request() {
        // No data is reloaded; the call only stops the refresh indicator.
        finishRefresh()
    }

    /**
     * Called from onCreate and again after a successful account closure.
     */
    fun initData() {

    }
}
