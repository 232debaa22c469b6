package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View

class AudioCompletionListener(private val owner:AudioPlayClickListener) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        owner.apply {
          // At the end of playback the controls reset to the initial state, with only the start
          // button visible.
          ivStart.element.visibility=View.VISIBLE
          ivStop.element.visibility=View.GONE
            ivReStart.element.visibility=View.GONE
        }
    }
}
