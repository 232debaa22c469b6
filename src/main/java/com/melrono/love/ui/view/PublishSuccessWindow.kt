package com.melrono.love.ui.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrono.love.R
import com.melrono.love.ui.activity.business.MyBusinessActivity
import com.evrirex.ui_mvplibrary.ui.view.window.BaseDialogFragment

class PublishSuccessWindow : BaseDialogFragment() {
    override fun onCreate(context: Context) {
        initData()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_confirm)
            .setOnClickListener {
                // Opens MyBusinessActivity on the user's own demands, then closes this dialog.
                MyBusinessActivity.startActivity(
                    requireContext(),
                    MyBusinessActivity.TYPE_MY_DEMANDS
                )
                dismiss()
            }

        // Consume clicks on the content so they don't reach the root and dismiss the dialog
        requireView().findViewById<LinearLayout>(R.id.ll_content)
            .setOnClickListener {

            }

        // A tap on the backdrop outside ll_content dismisses the dialog; taps on the content
        // itself are consumed by the empty listener above.
        requireView().findViewById<RelativeLayout>(R.id.rl_root)
            .setOnClickListener {
                dismiss()
            }
    }

    private fun initData() {

    }


    override fun onCreateContentLayout(): Int = R.layout.window_publish_success

}
