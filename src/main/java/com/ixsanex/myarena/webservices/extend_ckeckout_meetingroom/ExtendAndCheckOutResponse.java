/*
 * Callback for an extend or checkout: the response code or a Volley error.
 */
package com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom;

import com.android.volley.VolleyError;

public interface ExtendAndCheckOutResponse {
    void onSuccess(String responseCode);

    void onError(VolleyError error);
}
