package com.evrirex.other_toolslibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts with the application context set by init. Only one toast is kept: a new message
 * replaces the one on screen. Safe to call from any thread.
 */
public class ToastUtils {

    /**
     * Application context, so this static field keeps no activity alive.
     */
    private static Context sContext;
    private static Toast sToast;
    /**
     * Main-looper handler; toasts are built and shown on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * null or empty text is ignored
     */
    public static void show(final CharSequence text) {
        if (TextUtils.isEmpty(text) || sContext == null) return;
        // Off the main thread the whole call is re-posted, so sToast is changed only on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        // The old toast is cancelled and a new one made, so the latest text always shows at once.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(sContext, text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * Unlike show, this does not switch threads; it clears sToast on the calling thread.
     */
    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
