package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView

import kotlin.jvm.internal.Ref

class VideoCompletionListener(
    private val ivVideo: Ref.ObjectRef<ImageView>
) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // The overlay image is shown again once playback ends, so the video can be started again.
        ivVideo.element.visibility = View.VISIBLE
    }
}
