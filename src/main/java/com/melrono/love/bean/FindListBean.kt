/*
 * Loads an image by URL to learn its pixel size, stores it in w and h, then notifies an optional
 * listener.
 */
package com.melrono.love.bean

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.melrono.love.utils.GlideUtil
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener

class FindListBean(var url: String, var w: Int, var h: Int) {
    fun getImageWidthOrHeight(context: Context, listener: OnAppListener.OnViewListener?) {
        GlideUtil.downLoadImage(url, context, object : GlideUtil.OnListener {
            override fun onLoaded(bitmap: Bitmap?) {
                // A failed load resets both dimensions to 0.
                if (bitmap == null) {
                    w = 0
                    h = 0
                } else {
                    w = bitmap.width
                    h = bitmap.height
                    bitmap.recycle()
                }
                // Fires on success and failure alike, so callers must check w and h.
                if (listener != null)
                    listener.onInteractionView(0, Bundle())
            }

        })
    }

}
