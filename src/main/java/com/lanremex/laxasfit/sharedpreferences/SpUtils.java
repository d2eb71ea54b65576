/*
 * Wraps one private SharedPreferences file in static helpers: plain values whose type comes from
 * the default or value passed in, and objects stored as Gson JSON strings. init must run before
 * any other call, because preferences stays null until then. Writes use apply, so they show in
 * memory at once and reach disk in the background.
 */
package com.lanremex.laxasfit.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings: plain values typed by their default, and objects kept as JSON.
 */
public class SpUtils {
    private static SharedPreferences preferences;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        preferences = context.getSharedPreferences("laxasfit", Context.MODE_PRIVATE);
    }

    /**
     * The default's class picks the getter: a Long default reads getLong. Anything that is not
     * Boolean, Integer or Long is cast to String, so a null default reads getString and gives null
     * for a missing key.
     */
    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        }
        return preferences.getString(key, (String) defValue);
    }

    public static void saveData(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString text. Passing putString a null is treated
            // by SharedPreferences as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void clearShareData(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void saveJsonData(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public static <T> T getShareData(String key, Class<T> clazz) {
        return getShareData(key, (Type) clazz);
    }

    /**
     * An absent key gives null without parsing. This Type overload lets generic types be read
     * back, which a Class cannot express.
     */
    public static <T> T getShareData(String key, Type type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
