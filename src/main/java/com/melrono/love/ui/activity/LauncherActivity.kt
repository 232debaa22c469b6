/*
 * Entry screen that decides where the app starts. It first finishes at once if it is a duplicate
 * launcher start. Otherwise, until KEY_AGREEMENT is stored as true, it shows AgreementWindow:
 * action 0 closes the app, and action 1 continues immediately and saves the flag. Once the flag is
 * stored, it continues after 1000 ms. startNext initialises third-party code and posts mRunnable,
 * which routes by login state, and onDestroy removes that pending runnable.
 */
package com.melrono.love.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler

import com.melrono.love.R
import com.melrono.love.app.MyApplication
import com.melrono.love.app.UserInfoManage
import com.melrono.love.ui.activity.my.LogInActivity
import com.melrono.love.ui.view.AgreementWindow
import com.evrirex.other_toolslibrary.tools.PreferenceTools
import com.evrirex.other_toolslibrary.utils.AppUtils
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener
import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity

/**启动页*/
class LauncherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNavigationBar()
        AppUtils.setStatusBarTransparent(this@LauncherActivity, 0)
        AppUtils.setStatusContentColorBar(this@LauncherActivity, true)
        // All three checks must hold: not the task root, launcher category, and ACTION_MAIN. Such
        // an instance finishes and leaves the task's existing activities on screen.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (Intent.ACTION_MAIN == intent.action) {
                    finish()
                    return
                }
            }
        }
        // The default is false, so with no stored key the agreement dialog is shown.
        if (!PreferenceTools.getInstance().readPreferences("KEY_AGREEMENT",false)) {
            val dialog = AgreementWindow()
            dialog.setListener(object : OnAppListener.OnFragmentListener {
                override fun onInteractionFragment(action: Int, data: Any?, bundle: Bundle?) {
                    when (action) {
                        0 -> {
                            finish()
                        }
                        1 -> {
                            // Navigation is posted with no delay, since the user has just agreed.
                            startNext(0)
                            PreferenceTools.getInstance().writePreferences("KEY_AGREEMENT",true)
                        }
                    }
                }
            })
            dialog.show(supportFragmentManager, "AgreementWindow")
        } else {
            // Returning users who have already agreed wait 1000 ms before routing.
            startNext(1000)
        }
    }

    private fun startNext(delayMillis: Long) {
        // Runs only through startNext, so third-party initialisation happens only after the
        // agreement is accepted now or was stored earlier.
        MyApplication.initThird()
        // Handler() binds to the calling thread's looper. It is kept in a field so onDestroy can
        // cancel the posted runnable.
        mHandler = Handler()
        mHandler!!.postDelayed(mRunnable, delayMillis)
    }

    var mHandler: Handler? = null
    /**
     * Login state STATE_LOGGED_IN goes to the main page; any other value opens the login page. The
     * launcher always finishes afterwards so back does not return to it.
     */
    var mRunnable: Runnable? = object : Runnable {
        override fun run() {
            if (UserInfoManage.getInstance().checkLoginState() == UserInfoManage.STATE_LOGGED_IN) {
                startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
            }else{
                LogInActivity.startActivity(this@LauncherActivity,1)
            }
            finish()
        }
    }

    /**获取当前版本号*/
    private fun getAppVersionCode() : Int {
        try {
            return packageManager.getPackageInfo(context.packageName,0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // Reached only when the package lookup throws NameNotFoundException, giving 0.
        return 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending runnable stops routing and finish() from firing after the launcher
        // is destroyed, for example when the user leaves during the 1000 ms wait.
        if (null != mHandler && null != mRunnable) {
            mHandler!!.removeCallbacks(mRunnable)
        }
    }

    override fun getLayoutId() : Int {

        return R.layout.activity_launcher
    }

}
