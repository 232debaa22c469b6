/*
 * Fills its frame layout according to the login state. onViewCreated checks the state once when
 * the view is made. After that, LogInEventBusBean events switch the content. Type 2 events and any
 * state other than STATE_LOGGED_IN put a new MsgEmptyFragment in the frame. Type 1 events and the
 * logged-in state go to replaceConversationListFragment.
 */
package com.melrono.love.ui.fragment

import android.os.Bundle
import android.view.View

import com.melrono.love.R
import com.melrono.love.app.UserInfoManage
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment

class MsgFragment :
    BaseFragment() {
    companion object {
        val TAG = "MsgFragment"
    }

    var mMsgEmptyFragment: MsgEmptyFragment? = null
    override fun onEvent(event: BaseEventBusBean?) {
        super.onEvent(event)
        if (event is BaseEventBusBean.LogInEventBusBean) {
            // Any other event class or type value leaves the frame as it is.
            if (event.type == 2) {
                replaceMsgEmptyFragment()
            } else if (event.type == 1) {
                replaceConversationListFragment()
            }
        }
    }

    fun replaceConversationListFragment() {
    }

    fun replaceMsgEmptyFragment() {
        // Each call creates a fresh MsgEmptyFragment for R.id.mFrameLayout rather than reusing an
        // instance.
        replaceFragment(R.id.mFrameLayout, MsgEmptyFragment())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only STATE_LOGGED_IN is treated as logged in; any other value shows the empty page.
        if (UserInfoManage.getInstance().checkLoginState() == UserInfoManage.STATE_LOGGED_IN) {
            replaceConversationListFragment()
        } else {
            replaceMsgEmptyFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_msg
}
