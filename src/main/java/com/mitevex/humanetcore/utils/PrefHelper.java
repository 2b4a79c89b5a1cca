/*
 * Wraps one private SharedPreferences file in static helpers. init must run before any other
 * method, or every access throws NullPointerException. Getters return fixed defaults for missing
 * keys (null, -1 or false), and writes use apply, which updates memory at once and writes to disk
 * in the background.
 */
package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    private static SharedPreferences sSharedPreferences;

    public static void init(Context context) {
        sSharedPreferences = context.getSharedPreferences("imon_app", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return sSharedPreferences;
    }

    public static String getStringPref(String key) {
        // A key stored under another type makes getString throw ClassCastException.
        return sSharedPreferences.getString(key, null);
    }

    public static void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void removeStringPref(String key) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static long getLongPref(String key) {
        // A missing key and a stored -1 both read as -1.
        return sSharedPreferences.getLong(key, -1);
    }

    public static void setLongPref(String key, long value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getIntPref(String key) {
        // Delegates with -1 as the default, matching getLongPref.
        return getIntPref(key, -1);
    }

    public static int getIntPref(String key, int defaultValue) {
        return sSharedPreferences.getInt(key, defaultValue);
    }

    public static void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBooleanPref(String key) {
        return sSharedPreferences.getBoolean(key, false);
    }

    public static void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getToken() {
        // The token is whatever was stored under "auth_token" through setStringPref, and null when
        // none is stored.
        return getStringPref("auth_token");
    }

    public static void clear() {
        // This removes every key in the file, including the auth token.
        sSharedPreferences.edit().clear().apply();
    }
}
