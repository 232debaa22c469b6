/*
 * Stand-in for the unserved Android_CN_OAID library, written from this app's callers. The
 * device has no OAID service, so there is no OAID to give.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    public static void register(Application app) {
        // Nothing to set up: there is no device service to bind to.
    }

    public static String getOAID(Context context) {
        return "";
    }
}
