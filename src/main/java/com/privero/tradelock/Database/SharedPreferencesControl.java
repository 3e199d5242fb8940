/*
 * A static wrapper over the app's default SharedPreferences, with key-name constants and typed
 * setters and getters. Every setter opens an editor, puts one value and calls commit. Getters read
 * the same preferences and use a fixed or caller-supplied fallback when a key is absent.
 */
package com.privero.tradelock.Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesControl
{
    /**
     * Key names for the methods below; each constant's value is the same as its own name.
     */
    public static final String IS_THERE_PASWORD = "IS_THERE_PASWORD";
    public static final String MAC_ID = "MAC_ID";
    public static final String PASSWORD = "PASSWORD";
    public static final String LAST_CONNECTED_DEVICE = "LAST_CONNECTED_DEVICE";
    public static final String AUTO_CONNECTION = "AUTO_CONNECTION";
    public static final String FAVORITE_DEVICE_MAC_ID = "FAVORITE_DEVICE_MAC_ID";
    public static final String ENABLE_PASSWORD = "ENABLE_PASSWORD";
    public static final String FIRST_USE_APP = "FIRST_USE_APP";
    public static final String IS_BLE_REQUEST_OK = "IS_BLE_REQUEST_OK";
    public static final String LANGUAGE_ID = "LANGUAGE_ID";


    public static void setDefaults(String key, String value, Context context)
    {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putString(key, value);
        // commit writes to disk on the calling thread before returning, so the value is stored
        // once this method ends.
        preferences.commit();
    }

    public static void setDefaultsI(String key, int value, Context context)
    {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putInt(key, value);
        preferences.commit();
    }


    public static void setDefaultsB(String key, boolean value, Context context)
    {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(key, value);
        preferences.commit();
    }

    /**
     * Behaves the same as setDefaultsB and stores a boolean under the given key.
     */
    public static void setDefaultPass(String key, boolean value, Context context)
    {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(key, value);
        preferences.commit();
    }




    public static String getDefaultS(String key, Context context)
    {
        // Returns null when the key has never been set; the overload below takes a fallback chosen
        // by the caller.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
    public static String getDefaultS(String key, Context context, String value)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, value);
    }

    public static int getDefaultsI(String key, Context context)
    {
        // A key that was never set reads as 0, so a stored 0 cannot be told apart from a missing
        // key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static boolean getDefaultsB(String key, Context context,boolean Def)
    {
        // Def is returned when the key is absent, and reading a key stored with another type
        // throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, Def);
    }

    public static boolean getDefaultPass(String key, Context context,boolean Def)
    {
        // Performs the same read as getDefaultsB.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, Def);
    }




}
