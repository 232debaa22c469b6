/*
 * Screen, titled as the user's circle list, that hosts a CircleFragment in the content container
 * of the activity_shop_list layout. The fragment is built with the argument "2" when the screen is
 * created and kept in mCircleFragment. request only ends the inherited refresh and loads nothing
 * itself.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.melrono.love.R
import com.melrono.love.ui.fragment.CircleFragment
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.ITitleBar
import com.evrirex.ui_mvplibrary.ui.activity.BaseRefreshActivity
import com.evrirex.ui_mvplibrary.ui.view.deft.DefaultTitleBar

class MyCircleListActivity : BaseRefreshActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MyCircleListActivity::class.java))
        }
    }
    var mCircleFragment: CircleFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, true)
        showFragment()
    }

    override fun request() {
        finishRefresh()
    }


    override fun buildTitleBar(): ITitleBar {
        return DefaultTitleBar(this).apply {
            isFitsSystemWindows = true
            setTitleText("我的圈子")
        }
    }

    /**
     * Creates the fragment only while the field is still null, so repeated calls reuse one
     * instance under CircleFragment.TAG.
     */
    private fun showFragment() {
        if (mCircleFragment == null) mCircleFragment = CircleFragment.getFragment("2")
        showFragment(R.id.content, mCircleFragment!!, CircleFragment.TAG)
    }

    override fun buildContentLayout(): Int {
        return R.layout.activity_shop_list
    }
}
