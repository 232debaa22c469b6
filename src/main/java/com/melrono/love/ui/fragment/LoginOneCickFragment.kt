package com.melrono.love.ui.fragment

import androidx.fragment.app.FragmentActivity
import com.melrono.love.app.UserInfoManage
import com.melrono.love.bean.login.LoginBean
import com.melrono.love.ui.activity.MainActivity
import com.melrono.love.ui.activity.my.SettingResumeInfoOneActivity

/**
 * The end of a login, shared by the login fragments.
 */
class LoginOneCickFragment {

    companion object {
        /**
         * Stores the session (which posts the login event) and leaves the login screen: a profile
         * without age, education or occupation is completed first; form 1 (no screen behind the
         * login) opens the main screen; otherwise the screen behind comes back.
         */
        fun loginSuccess(activity: FragmentActivity?, loginBean: LoginBean, form: Int) {
            // The session is stored before the null check, so the login counts even when its
            // screen is already gone.
            UserInfoManage.getInstance().login(loginBean)
            if (activity == null) return
            // Any one of the three fields being empty sends the user to complete the profile,
            // passing form on.
            if (loginBean.age.isEmpty() || loginBean.edu.isEmpty() || loginBean.job.isEmpty()) {
                SettingResumeInfoOneActivity.startActivity(activity, form)
            } else if (form == 1) {
                MainActivity.startActivity(activity)
            }
            // Finished in every branch, so with a full profile and form other than 1 the screen
            // behind shows again.
            activity.finish()
        }
    }
}
