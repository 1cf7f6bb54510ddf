/*
 * Lazily creates one Volley RequestQueue on the first getInstance call and hands out the same
 * queue afterwards. cancelPendingRequests cancels queued requests by their tag.
 */
package com.ixsanex.myarena.webservices;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue.
 */
public class MyArenaFactory {
    private static MyArenaFactory mInstance;
    private RequestQueue mRequestQueue;

    private MyArenaFactory(Context context) {
        // The queue is built on the application context, so it keeps no activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyArenaFactory getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyArenaFactory(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void cancelPendingRequests(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
