/*
 * Sets up shared tools at app start: onCreate stores the Application in a companion field, then
 * registers an activity lifecycle callback, initializes preferences and toasts, and finally adds a
 * Logger adapter.
 */
package com.evrirex.other_toolslibrary.app

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.evrirex.other_toolslibrary.manager.ActivityLifecycleAdapter
import com.evrirex.other_toolslibrary.tools.PreferenceTools
import com.evrirex.other_toolslibrary.utils.ToastUtils

class OtherToolsApplication {

    companion object {
        lateinit var context: Application
    }

    fun onCreate(application: Application) {
        context = application
        // initLocal must follow the assignment above because it reads the companion context.
        initLocal()
        initThird()
    }

    private fun initLocal() {
        context.registerActivityLifecycleCallbacks(ActivityLifecycleAdapter())
        PreferenceTools.getInstance().init(context)
        ToastUtils.init(context)
    }

    private fun initThird() {
        Logger.addLogAdapter(AndroidLogAdapter(getFormatStrategy()))
    }

    /**
     * Builds a pretty log format that omits thread info and, with a method count of zero, prints
     * no call-stack lines.
     */
    private fun getFormatStrategy(): FormatStrategy {
        return PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(7)
            .build()
    }

}
