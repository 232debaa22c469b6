package com.evrirex.other_toolslibrary.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar and clipboard helpers. A null activity or context is ignored, since some callers pass
 * a fragment's activity that may already be gone.
 */
public class AppUtils {

    /**
     * 布局延伸到状态栏下面，状态栏颜色设为 color（0 为透明）
     */
    public static void setStatusBarTransparent(Activity activity, int color) {
        if (activity == null) return;
        // init applies the chained settings; without it nothing changes.
        ImmersionBar.with(activity).statusBarColorInt(color).init();
    }

    /**
     * 状态栏文字和图标颜色：dark 为 true 时深色（用于浅色背景），false 时浅色
     */
    public static void setStatusContentColorBar(Activity activity, boolean dark) {
        if (activity == null) return;
        ImmersionBar.with(activity).statusBarDarkFont(dark).init();
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copyText(Context context, String text) {
        if (context == null) return;
        // No clipboard service means the copy is dropped without error.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // "text" is only the clip's label, not its content.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
