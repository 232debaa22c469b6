package com.evrirex.net_retrofitlibrary;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds JSON request bodies (application/json; charset=utf-8). Null map values are left out.
 */
public class JsonPostUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Gson GSON = new Gson();

    /**
     * 把参数表序列化为 JSON 请求体
     */
    public static RequestBody getNormalBody(Map<String, ?> params) {
        // A null map is written as the JSON text "null".
        return getJson(GSON.toJson(params));
    }

    /**
     * 用现成的 JSON 字符串作为请求体
     */
    public static RequestBody getJson(String json) {
        // OkHttp encodes the string with the charset named in JSON, here UTF-8.
        return RequestBody.create(JSON, json);
    }
}
