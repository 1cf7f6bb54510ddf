/*
 * Returns the reply's response_code string and throws JSONException when the key is absent.
 */
package com.ixsanex.myarena.webservices.comment_rating_meetingroom;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingParser {
    public String getResponse(JSONObject result) throws JSONException {
        return result.getString("response_code");

    }
}
