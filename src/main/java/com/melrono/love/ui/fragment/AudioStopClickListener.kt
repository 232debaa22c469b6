package com.melrono.love.ui.fragment

import android.view.View
import android.widget.ImageView

import kotlin.jvm.internal.Ref

class AudioStopClickListener(
    private  val adapter:CircleFragment.PageAdapter,
    private val ivReStart: Ref.ObjectRef<ImageView>, private val ivStart: Ref.ObjectRef<ImageView>, private
    val ivStop: Ref.ObjectRef<ImageView>
) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        // After a stop, the restart button is shown instead of the start button.
        adapter.f.stopAudio()
        ivReStart.element.visibility=View.VISIBLE
        ivStart.element.visibility=View.GONE
        ivStop.element.visibility=View.GONE
    }
}
