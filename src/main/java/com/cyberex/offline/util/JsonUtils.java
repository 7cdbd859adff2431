/*
 * Parses JSON text into an instance of the given class with a new Gson. It returns null for null
 * or empty input, and also for malformed text after logging the syntax error under the tag
 * "JsonUtil".
 */
package com.cyberex.offline.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    public static <T> T fromJson(String str, Class<T> t) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        T result = null;
        try {
            result = new Gson().fromJson(str, t);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            LogUtil.logErrorTag("JsonUtil", "ex:" + ex.getMessage());
        }
        return result;
    }
}
