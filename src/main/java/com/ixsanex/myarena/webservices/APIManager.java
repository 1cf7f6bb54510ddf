/*
 * Sends the app's web calls as Volley JSON requests. Each public method picks an HTTP method, a
 * URL and an optional body, then hands off to addRequest. addRequest builds a JsonObjectRequest
 * that forwards either the parsed reply or the error to the given VolleyCallback. It also tags the
 * request with Constants.HTTPTAG and adds it to the queue shared through MyArenaFactory, so that
 * every one of these requests can be cancelled together by that tag.
 */
package com.ixsanex.myarena.webservices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixsanex.myarena.utils.common.Constants;

import org.json.JSONObject;

/**
 * Builds the JSON requests of the web services and queues them, tagged HTTPTAG.
 */
public class APIManager {
    private static APIManager mInstance;

    private APIManager() {
    }

    /**
     * The context is not used here; the instance holds no state, and every caller gets the same
     * object.
     */
    public static synchronized APIManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIManager();
        }
        return mInstance;
    }

    public void getJsonObjectRequest(Context mContext, String URL, VolleyCallback CallBack) {
        // With a null body, the GET is sent with no JSON payload.
        addRequest(mContext, Request.Method.GET, URL, null, CallBack);
    }

    /**
     * The building id is appended to the URL.
     */
    public void getJsonObjectRequest(Context mContext, String URL, int BuildingID, VolleyCallback CallBack) {
        // This is plain string concatenation: a URL ending in "rooms/" with id 3 becomes
        // "rooms/3", so the caller must supply any separator.
        addRequest(mContext, Request.Method.GET, URL + BuildingID, null, CallBack);
    }

    public void postJsonObjectRequest(Context mContext, String URL, JSONObject jsonBody, VolleyCallback CallBack) {
        addRequest(mContext, Request.Method.POST, URL, jsonBody, CallBack);
    }

    public void putJsonObjectRequest(Context mContext, String URL, JSONObject jsonBody, VolleyCallback CallBack) {
        addRequest(mContext, Request.Method.PUT, URL, jsonBody, CallBack);
    }

    private void addRequest(Context mContext, int method, String URL, JSONObject jsonBody, final VolleyCallback CallBack) {
        JsonObjectRequest request = new JsonObjectRequest(method, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CallBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CallBack.onError(error);
            }
        });
        request.setTag(Constants.HTTPTAG);
        // The context is needed only here, to reach the shared queue, which is created on the
        // first call.
        MyArenaFactory.getInstance(mContext).getRequestQueue().add(request);
    }
}
