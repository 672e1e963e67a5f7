package com.dorvotia.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Download settings, kept in their own preferences file apart from the app's settings.
 */
public class SharedPreferencesMgr {
    private static SharedPreferences mSp;

    public static void init(Context context, String fileName) {
        // init must run before getBoolean, which reads mSp.
        mSp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }
}
