/*
 * Small stand-in for the unserved MagicIndicator library, written from this app's callers:
 * the dp-to-pixel helper they use for paddings and spacings.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    public static int dip2px(Context context, double dpValue) {
        // Adding 0.5 rounds to the nearest pixel.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
