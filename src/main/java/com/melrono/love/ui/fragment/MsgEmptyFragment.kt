/*
 * Supplies only its layout; MsgFragment puts it in the frame when the user is not logged in.
 */
package com.melrono.love.ui.fragment

import com.melrono.love.R
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

class MsgEmptyFragment :
    BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_msg_empty
}
