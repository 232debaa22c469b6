/*
 * Makes the given video image view visible again when playback finishes.
 */
package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView


class VideoCompletionListener(
    private val ivVideo: ImageView
) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        ivVideo.visibility = View.VISIBLE
    }
}
