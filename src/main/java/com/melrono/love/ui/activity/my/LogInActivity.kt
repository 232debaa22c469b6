/*
 * Login host screen that shows LoginOtherFragment in its frame and passes on the form value the
 * caller gave. The fragment is shown when the screen is created and again whenever a LoginBusBean
 * event arrives, each time reusing the one instance held in mLoginOtherFragment.
 */
package com.melrono.love.ui.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.melrono.love.R
import com.melrono.love.ui.fragment.LoginOtherFragment
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_login.*

class LogInActivity : BaseActivity() {
    // Value from the "form" extra, or 0 when the caller gives none; it reaches the fragment only
    // when that fragment is first built.
    var form = 0

    var mLoginOtherFragment: LoginOtherFragment? = null

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, LogInActivity::class.java)
            intent.putExtra("form", 0)
            context.startActivity(intent)
        }

        fun startActivity(context: Context, form: Int) {
            val intent = Intent(context, LogInActivity::class.java)
            intent.putExtra("form", form)
            context.startActivity(intent)
        }
    }

    override fun onEvent(event: BaseEventBusBean?) {
        super.onEvent(event)
        when (event) {
            is BaseEventBusBean.LoginBusBean -> {
                showLoginOtherFragment()
            }
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so form already holds the extra while the base class sets up
        // the screen.
        form = intent.getIntExtra("form", 0)
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentStatusBar()
            .titleBar(titleBar)
            .keyboardEnable(true)
            .init()
        AppUtils.setStatusBarTransparent(this, 0)
        AppUtils.setStatusContentColorBar(this, false)
        showLoginOtherFragment()
    }

    fun showLoginOtherFragment() {
        // The fragment is built once, so later calls show the same instance and a changed form
        // never reaches it.
        if (mLoginOtherFragment == null) mLoginOtherFragment = LoginOtherFragment.getFragment(form)
        showFragment(R.id.mFrameLayout, mLoginOtherFragment!!, LoginOtherFragment.TAG)
    }
}
