/*
 * Supplies a device identifier: the platform's ANDROID_ID when there is one, or else a random UUID
 * kept in preferences so that later calls return the same value.
 */
package com.melrono.love.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.evrirex.other_toolslibrary.tools.PreferenceTools
import java.util.UUID

object AppUtils {

    /**
     * This device's id, sent as "imei": ANDROID_ID, or else an id made once and kept.
     */
    @SuppressLint("HardwareIds")
    fun getClientId(context: Context?): String {
        val androidId = context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
        if (!androidId.isNullOrEmpty()) return androidId
        // A null context also comes here. An empty stored value means no id has been made yet.
        var id = PreferenceTools.getInstance().readPreferences("CLIENT_ID", "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            PreferenceTools.getInstance().writePreferences("CLIENT_ID", id)
        }
        return id
    }
}
