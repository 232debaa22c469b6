/*
 * Keeps the login session as one JSON string in the preferences under a fixed key. login writes
 * the bean and posts a login event; logOut writes an empty string and optionally posts a logout
 * event. getUserInfo and checkLoginState read the preference back on each call, so nothing is
 * cached in memory and every read parses the stored JSON again.
 */
package com.melrono.love.app;

import com.melrono.love.bean.login.LoginBean;
import com.evrirex.other_toolslibrary.tools.JsonTools;
import com.evrirex.other_toolslibrary.tools.PreferenceTools;
import com.evrirex.ui_mvplibrary.bean.BaseEventBusBean;

import org.greenrobot.eventbus.EventBus;

/**
 * The logged-in session: the LoginBean the server returned, kept in the preferences so that it
 * survives a restart.
 */
public class UserInfoManage {

    public static final int STATE_LOGGED_IN = 1;
    public static final int STATE_LOGGED_OUT = 0;
    private static final String KEY_LOGIN_BEAN = "KEY_LOGIN_BEAN";

    private static final UserInfoManage instance = new UserInfoManage();

    public static UserInfoManage getInstance() {
        return instance;
    }

    public int checkLoginState() {
        return getUserInfo() != null ? STATE_LOGGED_IN : STATE_LOGGED_OUT;
    }

    public UserInfo getUserInfo() {
        // An empty string means no session, whether the key was never written or logOut cleared
        // it. In that case getUserInfo returns null and checkLoginState reports STATE_LOGGED_OUT.
        String json = PreferenceTools.getInstance().readPreferences(KEY_LOGIN_BEAN, "");
        return json.isEmpty() ? null : new UserInfo(JsonTools.fromJson(json, LoginBean.class));
    }

    public void login(LoginBean loginBean) {
        PreferenceTools.getInstance().writePreferences(KEY_LOGIN_BEAN, JsonTools.toJSON(loginBean));
        // The event is posted after the write, so a subscriber that calls getUserInfo already sees
        // the new bean.
        EventBus.getDefault().post(new BaseEventBusBean.LogInEventBusBean(BaseEventBusBean.LogInEventBusBean.type_login));
    }

    public void logOut() {
        logOut(true);
    }

    /**
     * Clears the session; notify posts the logout event.
     */
    public void logOut(boolean notify) {
        PreferenceTools.getInstance().writePreferences(KEY_LOGIN_BEAN, "");
        if (notify) {
            EventBus.getDefault().post(new BaseEventBusBean.LogInEventBusBean(BaseEventBusBean.LogInEventBusBean.type_logout));
        }
    }

    public static class UserInfo {
        private final LoginBean loginBean;

        UserInfo(LoginBean loginBean) {
            this.loginBean = loginBean;
        }

        public LoginBean getLoginBean() {
            return loginBean;
        }
    }
}
