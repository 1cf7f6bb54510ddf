/*
 * Stand-in for the Flurry analytics SDK, whose served versions lack these calls. It sends nothing
 * anywhere: each call is written to the device log under the tag FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + (params == null ? "" : " " + params));
    }
}
