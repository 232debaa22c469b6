/*
 * Main screen hosting two tabs in R.id.FrameLayout. initViews triggers a click on tab1Button of
 * mMainNavigation. onInteractionView maps action 0 to HomeFragment and action 1 to MyFragment,
 * creating each fragment once and reusing it, and switches the status bar content setting per tab.
 * Leaving requires two back presses within 2000 ms.
 */
package com.melrono.love.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle


import com.melrono.love.R
import com.melrono.love.ui.fragment.HomeFragment
import com.melrono.love.ui.fragment.MyFragment
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.other_toolslibrary.utils.ToastUtils
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    var mHomeFragment: HomeFragment? = null
    var mMyFragment: MyFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppUtils.setStatusBarTransparent(this@MainActivity, 0)
        initViews()
    }

    private fun initViews() {
        mMainNavigation.setPerformClick(R.id.tab1Button)
    }

    override fun onInteractionView(action: Int, bundle: Bundle) {
        super.onInteractionView(action, bundle)
        when (action) {
            0 -> {
                // Created on first use and kept in the field, so later switches pass the same
                // instance to showFragment.
                if (null == mHomeFragment) {
                    mHomeFragment = HomeFragment()
                }
                showFragment(R.id.FrameLayout, mHomeFragment!!, HomeFragment.TAG)
                // Home passes false and My passes true, so the status bar content setting changes
                // with each tab switch.
                AppUtils.setStatusContentColorBar(this@MainActivity, false)
            }
            1 -> {
                if (null == mMyFragment) {
                    mMyFragment = MyFragment()
                }
                showFragment(R.id.FrameLayout, mMyFragment!!, MyFragment.TAG)
                AppUtils.setStatusContentColorBar(this@MainActivity, true)
            }
        }
    }

    // Starts at 0, so the first back press always exceeds the 2000 ms gap and only shows the
    // toast.
    private var lastBackPressed: Long = 0

    override fun onBackPressed() {
        // For example, presses at t and t+1500 exit. Presses at t and t+2500 show the toast again
        // and restart the timer from the second press.
        if (System.currentTimeMillis() - lastBackPressed > 2000) {
            ToastUtils.show("再按一次退出哦")
            lastBackPressed = System.currentTimeMillis()
        } else {
            // Clears the reminder toast before the activity handles back and closes.
            ToastUtils.cancel()
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_main
    }

    companion object {

        fun startActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
