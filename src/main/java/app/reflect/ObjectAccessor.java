/*
 * Picks one ObjectAccessor implementation once, at class load, from Gson's major Java version
 * check, and hands out that shared instance.
 */
package app.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ObjectAccessor {
    private static final ObjectAccessor instance = JavaVersion.getMajorJavaVersion() < 9 ? new PreJava9ObjectAccessor() : new Java9ObjectAccessor();

    public static ObjectAccessor getInstance() {
        return instance;
    }

    public abstract void makeAccessible(AccessibleObject object);
}
