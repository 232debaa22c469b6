/*
 * Stand-in for the unserved Android_CN_OAID library, written from this app's callers. The OAID
 * comes from the phone maker's device service, which this stand-in's device does not have.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
