/*
 * Shows the account cancellation screen with an avatar image and a fixed warning text. Both are
 * set in request, which then ends the refresh at once because nothing is loaded. The title bar and
 * layout are supplied through buildTitleBar and buildContentLayout to the refresh base class.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class CancelAccountActivity : BaseRefreshActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        initListener()
    }

    private fun initListener(){
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
        }
    }

    override fun request() {
        // The image comes from a bundled drawable, so it shows without any network load.
        findViewById<SimpleDraweeView>(R.id.img_tx).setActualImageResource(R.drawable.icon_my_tx)
        findViewById<TextView>(R.id.tv_content).text = "hi,亲爱的「小星」注销账号后,您账号所有的信息将会被清空,且该操作无法恢复请谨慎操作！"
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        val titleBar = DefaultTitleBar(context)
        titleBar.setFitsSystemWindows(true)
        titleBar.setTitleText("注销账号")
        return titleBar
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_cancel_account
    }

    companion object{
        /**
         * Starts the screen without extras; nothing in it reads from the intent.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CancelAccountActivity::class.java))
        }
    }
}
