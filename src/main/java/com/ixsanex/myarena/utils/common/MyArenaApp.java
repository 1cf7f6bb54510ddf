/*
 * Reads and writes boolean flags in the private preference file named by Constants.PREFRENCEFILE;
 * writes use commit, which blocks until the value is stored.
 */
package com.ixsanex.myarena.utils.common;

import android.content.Context;

public class MyArenaApp {
    public static boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(Constants.PREFRENCEFILE, 0).getBoolean(key, defaultValue);
    }

    public static void setSharedPreferenceBooleanValue(Context context, String key, boolean value) {
        context.getSharedPreferences(Constants.PREFRENCEFILE, 0).edit().putBoolean(key, value).commit();
    }
}
