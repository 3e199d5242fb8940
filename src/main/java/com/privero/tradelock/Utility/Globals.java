package com.privero.tradelock.Utility;

import android.content.Context;

// values shared by the whole app
public class Globals {
    public static Context APP_CONTEXT;
    public static boolean ACTIVITY_STARTED = false;
}
