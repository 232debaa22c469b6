/*
 * onCreate stores the Application, passes the given color to UiConfig as the refresh color, then
 * sets up the RichText cache directory and Fresco, which must happen before Fresco images load.
 */
package com.evrirex.ui_mvplibrary.app

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.zzhoujay.richtext.RichText

class UiMvpApplication {

    companion object {
        lateinit var context: Application
    }

    fun onCreate(application: Application, color: Int) {
        context = application
        UiConfig.getInstance().setRefreshColor(color)
        initLocal()
        initThird()
    }

    private fun initLocal() {

    }

    private fun initThird() {
        RichText.initCacheDir(context)
        Fresco.initialize(context)
    }
}
