/*
 * Stand-in for the Crittercism crash-reporting SDK, which no registry serves. It reports nothing:
 * initialisation is written to the device log under the tag Crittercism.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "initialize " + appId);
    }
}
