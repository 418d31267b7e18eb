/*
 * Converts between JSON text and objects through one shared Gson instance. Any exception thrown
 * during conversion becomes a null result, so callers test for null instead of catching.
 */
package app;

import com.google.gson.Gson;

/**
 * JSON through Gson; text that does not parse, or an object that does not serialize, gives null.
 */
public final class JsonUtil {
    private static final Gson gson = new Gson();

    private JsonUtil() { }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        try {
            return gson.toJson(value);
        } catch (Exception e) {
            return null;
        }
    }
}
