/*
 * One Gson instance, built with default settings, serves every JSON conversion of the library, so
 * entities are always written and read the same way.
 */
package com.midero.imessageutility.util;

import com.google.gson.Gson;

/**
 * Turns the web-service entities into their JSON text and back. Field names are the JSON keys, or
 * the name a SerializedName gives.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for an empty text.
     */
    public static <T> T toObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
