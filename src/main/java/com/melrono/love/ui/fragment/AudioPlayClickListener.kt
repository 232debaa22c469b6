/*
 * Plays an item's audio on click. A new MediaPlayer loads the item's url asynchronously, the
 * prepared listener starts it and swaps the icons, and the completion listener restores them.
 */
package com.melrono.love.ui.fragment

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView

import com.melrono.love.bean.CircleBean


 class AudioPlayClickListener(
    private val adapter: CircleFragment.PageAdapter,
    private val item: CircleBean,
    val ivStart: ImageView,
    val ivReStart: ImageView,
    val ivStop: ImageView,

    ) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A fresh player is created on every click.
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(item.url)
        mediaPlayer.prepareAsync()
        mediaPlayer.setOnPreparedListener(AudioPreparedListener(this))
        mediaPlayer.setOnCompletionListener(AudioCompletionListener(this))


        adapter.circleFragment.startAudio(mediaPlayer)


    }
}
