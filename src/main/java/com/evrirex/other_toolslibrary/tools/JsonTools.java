package com.evrirex.other_toolslibrary.tools;

import com.google.gson.Gson;

/**
 * Gson-based JSON conversion. fromJson throws com.google.gson.JsonSyntaxException on malformed
 * JSON and returns null for empty input.
 */
public class JsonTools {

    /**
     * One shared instance, as Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static String toJSON(Object object) {
        // null is written as the text "null".
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
