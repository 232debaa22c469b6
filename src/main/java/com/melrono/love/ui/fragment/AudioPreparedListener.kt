/*
 * Starts playback once the player is prepared, then switches the owner's icons so that only the
 * stop icon is visible.
 */
package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View

class AudioPreparedListener(private val owner:AudioPlayClickListener) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        owner.apply {
            ivStart.visibility = View.GONE
            ivReStart.visibility = View.GONE
            ivStop.visibility = View.VISIBLE
        }
    }
}
