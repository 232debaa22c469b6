/*
 * Account security menu with three rows. They open the change-phone, change-password and
 * cancel-account activities. request does no network work: it sets the phone text view and ends
 * the refresh straight away. The title bar and layout come from the two build overrides.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class AccountSecurityActivity : BaseRefreshActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)

        initListener()
    }

    /**
     * Each row only starts its activity through that activity's companion helper and passes no
     * extras.
     */
    private fun initListener(){
        findViewById<LinearLayout>(R.id.ll_button1).setOnClickListener {
            ChangePhoneActivity.startActivity(context)
        }

        findViewById<LinearLayout>(R.id.ll_button2).setOnClickListener {
            ChangePassActivity.startActivity(context)

        }

        findViewById<LinearLayout>(R.id.ll_button3).setOnClickListener {
            CancelAccountActivity.startActivity(context)
        }
    }

    override fun request() {
        // The same fixed masked string is written on every refresh.
        findViewById<TextView>(R.id.tv_rest_phone).text = "130****0000"
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        val titleBar = DefaultTitleBar(context)
        titleBar.setFitsSystemWindows(true)
        titleBar.setTitleText("账户安全")
        return titleBar
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_account_security
    }

    companion object{
        /**
         * Unlike AboutActivity's helper, this one takes a non-null context and has no null check.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AccountSecurityActivity::class.java))
        }
    }
}
