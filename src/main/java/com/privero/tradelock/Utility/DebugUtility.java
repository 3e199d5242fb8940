package com.privero.tradelock.Utility;

import android.util.Log;

// debug output to logcat
public class DebugUtility {
    public static void log(String msg) {
        Log.d("TradeLock", msg);
    }
}
