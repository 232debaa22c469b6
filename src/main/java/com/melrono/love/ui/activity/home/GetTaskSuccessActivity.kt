/*
 * Shows the sign-up success screen for a job passed in as a serialized JobDetailBean. The
 * companion startActivity puts the bean under the "bean" extra, and onCreate reads it back before
 * calling super. onCreate then picks one of two layouts from is_show_wx: a plain wait-for-contact
 * message, or a message with the wx value and a visible button that copies it. request only ends
 * the refresh, because nothing is loaded.
 */
package com.melrono.love.ui.activity.home

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.melrono.love.R
import com.melrono.love.app.gone
import com.melrono.love.app.visible
import com.melrono.love.bean.JobDetailBean
import com.melrono.love.ui.fragment.TaskAdapter
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class GetTaskSuccessActivity : BaseRefreshActivity(){


    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(this).apply {
            isFitsSystemWindows = true
            setTitleText("报名成功")
        }
    }


    lateinit var mJobDetailBean : JobDetailBean

    override fun onCreate(savedInstanceState: Bundle?) {
        // An absent or wrongly typed extra throws here because of the unchecked cast. Reading it
        // first means mJobDetailBean is set before anything else in onCreate uses it.
        mJobDetailBean = intent.getSerializableExtra("bean") as JobDetailBean
        super.onCreate(savedInstanceState)
        // The listener and the view lookups below need the layout from buildContentLayout, so they
        // come after super.onCreate.
        initListener()
        // Only 0 hides the copy button. Any other value, such as 1 or an unexpected 2, takes the
        // show branch.
        if (mJobDetailBean.is_show_wx==0){
            ////0不展示，1为展示
            findViewById<TextView>(R.id.tv_getTask_fzwx).gone()
            findViewById<TextView>(R.id.tv_info).text="已报名成功请保持手机畅通 等待商家与你联系"

        }else{
            findViewById<TextView>(R.id.tv_getTask_fzwx).visible()
            findViewById<TextView>(R.id.tv_info).text="报名成功请添加老师微信号${mJobDetailBean.wx} 免费领取直播课程"
            findViewById<TextView>(R.id.tv_getTask_fzwx).text="复制微信号：${mJobDetailBean.wx}"

        }


    }



    private fun initListener() {
        findViewById<TextView>(R.id.tv_getTask_fzwx).setOnClickListener {
            // The button is hidden in the 0 case, so a copy can only happen when wx is shown.
            AppUtils.copyText(getContext(), mJobDetailBean.wx)
        }
    }



    companion object{
       /**
        * The "bean" key must match the one read in onCreate.
        */
       fun startActivity(context:Context,  bean: JobDetailBean){
           val intent = Intent(context, GetTaskSuccessActivity::class.java).apply {
               putExtra("bean",bean)
           }
           context.startActivity(intent)
       }
    }


    private var lastClick: Long = 0




    var mAnimator: ObjectAnimator? = null

    override fun onDestroy() {
        super.onDestroy()


        // The animator is ended and cleared only while it is running. A non-running animator keeps
        // its reference.
        if (mAnimator!=null){
            if (mAnimator!!.isRunning){
                mAnimator!!.end()
                mAnimator = null
            }
        }
    }

   override  fun request() {
        // No data is fetched, so finishing at once stops the refresh indicator.
        finishRefresh()
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_gettask_success
    }

    lateinit var mTaskAdapter : TaskAdapter


}
