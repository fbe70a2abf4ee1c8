/*
 * Parses JSON into a given class through one shared Gson instance, which is thread-safe.
 */
package cn.rallenex.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
