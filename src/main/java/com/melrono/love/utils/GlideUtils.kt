package com.melrono.love.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows images in views; GlideUtil downloads them as bitmaps.
 */
object GlideUtils {

    /**
     * Loads url (a remote url or a content:// uri) into imageView; a null url shows nothing.
     */
    fun load(context: Context, imageView: ImageView, url: String?) {
        // The request follows context's lifecycle and stops when that screen is destroyed.
        Glide.with(context).load(url).into(imageView)
    }
}
