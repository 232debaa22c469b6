/*
 * Keeps the Application and base URL in companion fields set by onCreate; reading either before
 * onCreate throws, since both are lateinit.
 */
package com.evrirex.net_retrofitlibrary.app

import android.app.Application

class NetRetrofitApplication {

    companion object {
        lateinit var context: Application
        lateinit var basaeUrl: String
    }

    fun onCreate(context: Application, basaeUrl: String) {
        Companion.context = context
        Companion.basaeUrl = basaeUrl
        initLocal()
        initThird()
    }

    private fun initThird() {
    }

    private fun initLocal() {

    }

}
