package com.melrono.love.app

import android.app.Application
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrono.love.R
import com.evrirex.net_retrofitlibrary.app.NetRetrofitApplication
import com.evrirex.other_toolslibrary.app.OtherToolsApplication
import com.evrirex.ui_mvplibrary.app.UiMvpApplication

class MyApplication : Application() {

    companion object {
        /**
         * Set in onCreate; reading it before that throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication

        /** Third-party setup that waits for the privacy agreement: the device identifier. */
        fun initThird() {
            DeviceIdentifier.register(instance)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        OtherToolsApplication().onCreate(this)
        // The server address is a setting in res/values/config.xml.
        NetRetrofitApplication().onCreate(this, getString(R.string.base_url))
        UiMvpApplication().onCreate(this, getColor(R.color.color_ff00d8d8))
    }
}
