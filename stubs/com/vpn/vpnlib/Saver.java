/*
 * Each call uses the private SharedPreferences file vpnlib; writes use apply, so later reads see
 * the value at once, saved to disk afterwards.
 */
package com.vpn.vpnlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the VPN library's preference store (the library is not served): the values the
 * screens, UpdateReceiver and TimeoutWorker share, kept in the app's SharedPreferences.
 */
public class Saver {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("vpnlib", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static long readLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void write(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void write(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void write(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void clear(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
