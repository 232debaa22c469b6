/*
 * On click, asks the fragment to stop audio, then shows only the restart icon and hides the start
 * and stop icons.
 */
package com.melrono.love.ui.fragment

import android.view.View
import android.widget.ImageView


class AudioStopClickListener(
    private  val adapter:CircleFragment.PageAdapter,
    private val ivReStart: ImageView, private val ivStart: ImageView, private
    val ivStop: ImageView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        adapter.circleFragment.stopAudio()
        ivReStart.visibility=View.VISIBLE
        ivStart.visibility=View.GONE
        ivStop.visibility=View.GONE
    }
}
