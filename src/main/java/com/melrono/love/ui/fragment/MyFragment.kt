/*
 * Shows the logged-in user's name and phone on a pull-to-refresh page, and opens the feedback,
 * settings and profile-editing screens. The profile is loaded when the view is created, on each
 * pull-to-refresh, and whenever a login, user-info-refresh or sign-in event arrives. All three
 * paths go through refreshData, which requests only when the user is logged in and passes a
 * successful response to setData.
 */
package com.melrono.love.ui.fragment

import android.os.Bundle
import android.view.View
import com.melrono.love.R
import com.melrono.love.app.UserInfoManage
import com.melrono.love.app.handleRequest
import com.melrono.love.bean.my.UserInfoBean
import com.melrono.love.net.AppNetManage
import com.melrono.love.net.AppNetService
import com.melrono.love.ui.activity.my.FeedbackActivity
import com.melrono.love.ui.activity.my.UserInfoActivity
import com.melrono.love.ui.activity.my.UserSettingActivity
import com.melrono.love.ui.view.SignInWindow
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean
import com.evrirex.ui_mvplibrary.ui.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_my.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyFragment : BaseFragment() {

    lateinit var mSignInWindow: SignInWindow

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRefreshLayout.setEnableLoadMore(false)
        img_tx.setActualImageResource(R.drawable.new_app_logo)
        initListener()
        refreshData()
    }

    private fun initListener() {
        mRefreshLayout.setOnRefreshListener {
            refreshData()
        }
        // Routes taps on these three views to onClick below.
        setOnClick(R.id.btn_feedback, R.id.tv_setUp, R.id.ll_edit)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_feedback -> {
                FeedbackActivity.startActivity(requireContext())
            }
            R.id.tv_setUp -> {
                UserSettingActivity.startActivity(requireContext())
            }
            R.id.ll_edit -> {
                UserInfoActivity.startActivity(requireContext())
            }
        }
    }

    override fun onEvent(event: BaseEventBusBean?) {
        super.onEvent(event)
        if (event is BaseEventBusBean.LogInEventBusBean
            || event is BaseEventBusBean.refreshUserInfoEventBusBean
            || event is BaseEventBusBean.SignInBusBean
        ) {
            refreshData()
        }
    }

    /**
     * The request runs in a coroutine on the main dispatcher. finishRefresh on the last line runs
     * as soon as that coroutine is launched, without waiting for the response. A null result from
     * handleRequest, or a response that fails isSuccessShowError, never reaches setData and leaves
     * the shown data as it was.
     */
    private fun refreshData() {
        if (UserInfoManage.getInstance().checkLoginState() == UserInfoManage.STATE_LOGGED_IN) {
            launch(Dispatchers.Main) {
                handleRequest {
                    AppNetManage.getApi(AppNetService::class.java).getUserInfo()
                }?.takeIf {
                    it.isSuccessShowError()
                }?.let {
                    setData(it.data)
                }
            }
        } else {
            setData(null)
        }
        mRefreshLayout.finishRefresh()
    }

    /**
     * A null bean, as passed when the user is not logged in, leaves both text views unchanged.
     */
    private fun setData(data: UserInfoBean?) {
        data?.let {
            tv_name.text = data.real_name
            tv_phone.text = data.phone
        }
    }

    companion object {
        val TAG = "MyFragment"
    }

}
