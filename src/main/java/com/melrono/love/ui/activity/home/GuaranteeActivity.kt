/*
 * Shows a static guarantee page from activity_guarantee under a dark title bar. onCreate makes the
 * status bar transparent after the base setup, and request only ends the refresh because there is
 * nothing to fetch.
 */
package com.melrono.love.ui.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultBaiTitleBar

class GuaranteeActivity : BaseRefreshActivity() {


    companion object{
       fun startActivity(context: Context){
           context.startActivity(Intent(context,GuaranteeActivity::class.java))
       }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These run after super.onCreate, so they apply on top of the base activity's setup.
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, false)


    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultBaiTitleBar(getContext()).apply {
            // The hex literal is a Long in Kotlin. toInt keeps its 32 bits, giving an opaque ARGB
            // color with alpha FF.
            setBackgroundColor(0xFF282765.toInt())
            isFitsSystemWindows = true
            setTitleText("就爱学保障")
        }
    }

    override fun request() {
        finishRefresh()
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_guarantee
    }
}
