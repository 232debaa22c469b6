package com.evrirex.ui_mvplibrary.utils;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Read the value back with getSerializable(KEY_SERIALIZABLE) on the returned Bundle.
 */
public class BundleUtils {

    /**
     * Key under which putSerializable stores its value.
     */
    public static final String KEY_SERIALIZABLE = "serializable";

    /**
     * 把一个 Serializable 放进新的 Bundle，读取时用 {@link #KEY_SERIALIZABLE}
     */
    public static Bundle putSerializable(Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SERIALIZABLE, value);
        return bundle;
    }
}
