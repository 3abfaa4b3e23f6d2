/*
 * Parses JSON into a given class with one shared Gson instance, which is thread-safe.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;

/**
 * json 转 实体
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
