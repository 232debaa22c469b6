package com.melrono.love.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object GlideUtil {

    interface OnListener {
        /** The downloaded image, or null when it could not be loaded. */
        fun onLoaded(bitmap: Bitmap?)
    }

    /**
     * Downloads an image as a bitmap of its own, which the listener may recycle; the request is
     * tied to the application so no screen clears it.
     */
    fun downLoadImage(url: String, context: Context, listener: OnListener) {
        // Skipping the memory cache means each call decodes its own bitmap instead of sharing a
        // cached one.
        Glide.with(context.applicationContext).asBitmap().load(url).skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The copy is immutable and not Glide's, so it outlives resource, which Glide
                    // may reuse.
                    listener.onLoaded(resource.copy(resource.config, false))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    listener.onLoaded(null)
                }

                // Nothing to release, since the listener holds only the copy.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
