/*
 * Offers static typed getters and setters over one SharedPreferences file named "Inteagle", opened
 * in multi-process mode. The preferences and one shared editor are cached. Each method first calls
 * getSharedPreferences, which opens them lazily, so no setup call is needed but
 * AppContext.getContext() must already be usable. Plain setters commit synchronously, while the
 * Asyn variants apply and return at once.
 */
package club.dorletia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import club.dorletia.app.AppContext;

/***
 * Preference 快捷操作类
 */
public class PreferenceUtils {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    private static SharedPreferences getSharedPreferences() {
        // Both fields are assigned together, so a missing one rebuilds the pair.
        if (null == sharedPreferences || null == editor) {
            sharedPreferences = AppContext.getContext().getSharedPreferences(
                    "Inteagle", Context.MODE_MULTI_PROCESS);
            editor = sharedPreferences.edit();
        }
        return sharedPreferences;
    }

    /**
     * Returns defValue only when the key is absent.
     */
    public static String getString(String key, String defValue) {
        getSharedPreferences();
        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(String key) {
        getSharedPreferences();
        // Yields null for an absent key, so callers must handle null.
        return sharedPreferences.getString(key, null);
    }

    public static void setString(String key, String value) {
        getSharedPreferences();
        // commit blocks until the write finishes, and its success flag is ignored.
        editor.putString(key, value).commit();
    }

    public static void setStringAsyn(String key, String value) {
        getSharedPreferences();
        // apply updates memory at once and writes to disk in the background.
        editor.putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        getSharedPreferences();
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        getSharedPreferences();
        // An absent key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        getSharedPreferences();
        editor.putBoolean(key, value).commit();
    }

    public static void setBooleanAsyn(String key, boolean value) {
        getSharedPreferences();
        editor.putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        getSharedPreferences();
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        getSharedPreferences();
        // An absent key reads as 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        getSharedPreferences();
        editor.putInt(key, value).commit();
    }

    public static void setIntAsyn(String key, int value) {
        getSharedPreferences();
        editor.putInt(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        getSharedPreferences();
        editor.putFloat(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        getSharedPreferences();
        return sharedPreferences.getFloat(key, defValue);
    }

    public static void setLong(String key, long value) {
        getSharedPreferences();
        editor.putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        getSharedPreferences();
        return sharedPreferences.getLong(key, defValue);
    }

    public static void clearPreference() {
        getSharedPreferences();
        // Removes every key in this file, not only keys set through this class.
        editor.clear();
        editor.commit();
    }
}
