/*
 * Wraps one private SharedPreferences file, opened by init, and reads and writes booleans and
 * strings in it through overloads chosen by the type of the default or the value.
 */
package com.evrirex.other_toolslibrary.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide SharedPreferences; init must run (in Application.onCreate) before any read or write.
 */
public class PreferenceTools {

    private static final String FILE_NAME = "other_tools_preferences";

    private static final PreferenceTools INSTANCE = new PreferenceTools();

    /**
     * Null until init runs; every read and write uses it directly, so earlier calls throw
     * NullPointerException.
     */
    private SharedPreferences preferences;

    private PreferenceTools() {
    }

    public static PreferenceTools getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean readPreferences(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String readPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void writePreferences(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writePreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
