/*
 * Holds one article entry; its width and height can be refilled from the downloaded image, and
 * then an optional listener is notified.
 */
package com.melrono.love.bean

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.melrono.love.utils.GlideUtil
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener

data class ArticleListBean(
        val id :String,
        var images:String,
        var introduce:String,
        val title:String,
        var w:Int,
        var h:Int
){
    // Downloads the image to read its size into w/h, then notifies the listener
    fun getImageWidthOrHeight(context: Context,viewListener: OnAppListener.OnViewListener?){
        GlideUtil.downLoadImage(images,context, object : GlideUtil.OnListener {
            override fun onLoaded(bitmap: Bitmap?) {
                // A null bitmap resets the size to 0 by 0 instead of keeping the old values.
                if (bitmap == null) {
                    w = 0
                    h = 0
                } else {
                    w = bitmap.width
                    h = bitmap.height
                    bitmap.recycle()
                }
                // Fires after both outcomes, always with code 0 and an empty Bundle.
                viewListener?.onInteractionView(0, Bundle())
            }
        })
    }
}
