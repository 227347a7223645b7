/*
 * Wraps one shared Gson instance so callers can parse JSON into either a class or a generic
 * TypeToken type. When the text is malformed or does not match the target, they get null instead
 * of an exception.
 */
package com.pribelio.doctor.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson解析，解析失败返回null
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A TypeToken keeps the generic arguments, such as a list's element type, that a plain Class
     * loses to erasure.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
