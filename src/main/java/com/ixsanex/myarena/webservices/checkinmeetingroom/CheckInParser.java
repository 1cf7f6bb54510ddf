/*
 * Copies a check-in reply into a caller-supplied CheckInModel: always the response code, and the
 * check-in id and meeting link only when the code is MA_201.
 */
package com.ixsanex.myarena.webservices.checkinmeetingroom;

import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.webservices.WebServiceConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInParser {
    /**
     * Mutates and returns the same model. A missing response_code, or on success a missing data
     * object, throws JSONException.
     */
    public CheckInModel getResponse(JSONObject result, CheckInModel mCheckInModel) throws JSONException {
        String ResponseCode = result.getString("response_code");
        mCheckInModel.setResponseCode(ResponseCode);
        if (ResponseCode.equals(WebServiceConstants.SUCCESS_ROOMCHECKIN)) {
            JSONObject data  = result.getJSONObject("data");
            if (data.has("checkin_id")) {
                // Read as a string and parsed, so non-numeric text throws NumberFormatException.
                // An absent key gives 0.
                mCheckInModel.setCheckin_id(Integer.parseInt(data.getString("checkin_id")));
            } else {
                mCheckInModel.setCheckin_id(0);
            }
            if(data.has("meeting_link")) {
                String meeting_link = data.getString("meeting_link");
                mCheckInModel.setMeeting_link(meeting_link);
            }else
            {
                mCheckInModel.setMeeting_link(null);
            }
        }
        return mCheckInModel;
    }

}
