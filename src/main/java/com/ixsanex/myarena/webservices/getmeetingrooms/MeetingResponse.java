/*
 * Callback through which MeetingRooms delivers either the nested building, floor and room list or
 * a network or parse error.
 */
package com.ixsanex.myarena.webservices.getmeetingrooms;

import com.ixsanex.myarena.model.BuildingModel;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public interface MeetingResponse {
    public void onSuccess(ArrayList<BuildingModel> meetingValues);
    public void onError(VolleyError error);
}
