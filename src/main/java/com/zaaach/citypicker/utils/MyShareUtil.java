/*
 * Reads strings from the private preferences file "lg", creating it from the first context given
 * and reusing that context on later calls; missing keys return an empty string.
 */
package com.zaaach.citypicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShareUtil {
    private static SharedPreferences sp;
    private static void initContext(Context context) {
        if (mContext == null) {
            MyShareUtil.mContext = context;
            sp = mContext.getSharedPreferences("lg", Context.MODE_PRIVATE);
        }
    }
    public static String getSharedString(Context context, String key){
        initContext(context);
       return sp.getString(key, "");
    }

    private static Context mContext;
}
