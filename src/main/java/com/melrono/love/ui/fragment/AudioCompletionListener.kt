/*
 * Resets an audio item's controls when playback ends. The start icon shows again, and the stop and
 * restart icons are hidden.
 */
package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View

class AudioCompletionListener(private val owner:AudioPlayClickListener) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        owner.apply {
          ivStart.visibility=View.VISIBLE
          ivStop.visibility=View.GONE
            ivReStart.visibility=View.GONE
        }
    }
}
