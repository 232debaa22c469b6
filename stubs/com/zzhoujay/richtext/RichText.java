// A small stand-in for the unserved library RichText (com.zzhoujay.richtext), written from its
// callers: only initCacheDir(Context), which UiMvpApplication calls at start-up.
package com.zzhoujay.richtext;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class RichText {

    /**
     * Name of the cache folder inside the app's cache dir.
     */
    private static final String CACHE_DIR_NAME = "richText";

    private RichText() {
    }

    /**
     * Sets up the rich-text cache folder under the app's cache dir, creating it if needed. A
     * folder that cannot be made is only logged: rich text then works without a disk cache.
     */
    public static void initCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("RichText", "cannot create the cache folder " + dir);
        }
    }
}
