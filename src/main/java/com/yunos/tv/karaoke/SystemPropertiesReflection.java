package com.yunos.tv.karaoke;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads an Android system property through the hidden android.os.SystemProperties by reflection.
 * Any failure gives the default.
 */
public class SystemPropertiesReflection {
    public static final String TAG = "SystemPropertiesReflection";

    public static String get(Context context, String key, String def) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "read " + key + " failed", e);
        }
        return def;
    }
}
