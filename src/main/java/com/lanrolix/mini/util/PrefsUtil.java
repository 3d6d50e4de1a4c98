/*
 * Wraps one private SharedPreferences file behind static put and get methods that pick the typed
 * SharedPreferences call at runtime. Every typed wrapper funnels into put or get, so one branch
 * table decides how each value is stored and read back.
 */
package com.lanrolix.mini.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file, which the app and the live wallpaper both read and write.
 * put and putValue store by the value's runtime type, and get reads by the default's type.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "minigallery";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Values that are not Boolean, Integer, Long or Float are stored as their toString, so a
        // Double 1.5 becomes the string "1.5" and must be read back as a string. A null value goes
        // to putString, which removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // get right after sees the new value.
        editor.apply();
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences prefs = prefs(context);
        Object value;
        // The default's type picks the getter: get(ctx, key, 0) reads an int, and a null default
        // falls through to getString. A key stored under another type makes the platform getter
        // throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defaultValue);
        } else {
            value = prefs.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue);
    }
}
