/*
 * Answers whether the device has a connected active network, using the system ConnectivityManager.
 */
package com.evrirex.net_retrofitlibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 当前是否有可上网的网络（需要 ACCESS_NETWORK_STATE 权限）
     */
    @SuppressWarnings("deprecation")
    public static boolean netIsConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        // No active network gives null here, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
