/*
 * Returns the reply's response_code string and throws JSONException if it is missing.
 */
package com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAndCheckOutParser {
    public String getResponse(JSONObject result) throws JSONException {
        return result.getString("response_code");

    }
}
