/*
 * Callback for a rating request: the response code or a Volley error.
 */
package com.ixsanex.myarena.webservices.comment_rating_meetingroom;

import com.android.volley.VolleyError;

public interface RatingResponse {
    void onSuccess(String responseCode);

    void onError(VolleyError error);
}
