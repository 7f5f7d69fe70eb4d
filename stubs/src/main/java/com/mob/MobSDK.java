package com.mob;

import android.content.Context;

/** Stand-in for the maker's SDK core (not served): keeps the app's context. */
public class MobSDK {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
