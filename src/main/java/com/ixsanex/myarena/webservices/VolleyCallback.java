/*
 * Callback for a JSON request: the response object or the Volley error.
 */
package com.ixsanex.myarena.webservices;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject result);

    void onError(VolleyError error);
}
