/*
 * Shows an about screen. request fills in a logo and a label built from fixed text plus the
 * installed version name, then ends the refresh at once because nothing is fetched. Two rows open
 * TextActivity for the user agreement and the privacy policy. The refresh base class gets its
 * title bar from buildTitleBar and its layout from buildContentLayout.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.melrono.love.R
import com.melrono.love.ui.activity.TextActivity
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class AboutActivity : BaseRefreshActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)

        // initListener looks up views by id, so it is called after super.onCreate rather than
        // before it.
        initListener()
    }

    /**
     * Both rows open TextActivity, told apart only by the type passed, TYPE_USER_AGREEMENT or
     * TYPE_PRIVACY_POLICY.
     */
    private fun initListener(){
        findViewById<LinearLayout>(R.id.ll_button1).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_USER_AGREEMENT)
        }

        findViewById<LinearLayout>(R.id.ll_button2).setOnClickListener {
            TextActivity.startActivity(context,TextActivity.TYPE_PRIVACY_POLICY)
        }
    }

    override fun request() {
        findViewById<SimpleDraweeView>(R.id.img_tx).setActualImageResource(R.drawable.new_app_logo)
        // If the version lookup fails, getAppVersionName returns an empty string, so the label
        // ends in a bare "V".
        findViewById<TextView>(R.id.tv_content).text = "就爱学配音兼职 V${getAppVersionName()}"
        finishRefresh()
    }

    override fun buildTitleBar(): ITitleBar {
        val titleBar = DefaultTitleBar(context)
        titleBar.setFitsSystemWindows(true)
        titleBar.setTitleText("关于我们")
        return titleBar
    }

    /**
     * Asks PackageManager about this app's own package with flags 0. A NameNotFoundException is
     * caught and ignored, which leaves the empty string as the result.
     */
    private fun getAppVersionName(): String {
        var versionName = ""
        try {
            val pm: PackageManager = packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    /**
     * Same lookup as getAppVersionName, but it returns the version code, with 0 when the package
     * is not found.
     */
    private fun getAppVersionCode(): Int {
        var versionCode = 0
        try {
            val pm: PackageManager = packageManager
            val packageInfo = pm.getPackageInfo(context.getPackageName(), 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionCode
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_about
    }
    companion object{
        fun startActivity(context: Context?) {
            // A null context is ignored and nothing is started.
            if (context == null) return
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
