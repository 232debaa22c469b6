/*
 * Shows one of two article content blocks, chosen by the "index" extra that startActivity puts on
 * the intent. onCreate reads that extra, makes the matching block visible, and then runs the
 * listener and data setup. request() ends the refresh state straight away.
 */
package com.melrono.love.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.melrono.love.R
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar
import kotlinx.android.synthetic.main.activity_centent_details.*

/**文章详情*/
class ContentDetailsActivity : BaseRefreshActivity() {

    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this@ContentDetailsActivity, 0)
        AppUtils.setStatusContentColorBar(this@ContentDetailsActivity,true)
        // A missing extra defaults to 0. Like any value other than 1, that shows llContent2. For
        // example, index 1 shows llContent1, while 0 or 2 shows llContent2.
        index = intent.getIntExtra("index",0)
        if(index == 1){
            this@ContentDetailsActivity.llContent1.visibility = View.VISIBLE
        }else{
            this@ContentDetailsActivity.llContent2.visibility = View.VISIBLE
        }
        initListener()
        initData()
    }

    override fun request() {

        finishRefresh()
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_centent_details
    }

    override fun buildTitleBar(): ITitleBar {
        val bar = DefaultTitleBar(context)
        bar.isFitsSystemWindows = true
        bar.setTitleText("文章详情")
        return bar
    }

    private fun initListener(){

    }

    private fun initData(){

    }

    companion object {
        /**
         * Stores the index under "index", the same key and default-free int that onCreate reads
         * back.
         */
        fun startActivity(context: Context, index: Int) {
            val intent = Intent(context, ContentDetailsActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }
}
