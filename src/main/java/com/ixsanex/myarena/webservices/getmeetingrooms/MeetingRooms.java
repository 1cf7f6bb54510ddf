/*
 * Requests a JSON object from the given URL and building id through APIManager, then turns the
 * reply into a building, floor and room tree with MeetingParser and reports it to a
 * MeetingResponse. getInstance lazily creates one shared instance, and the per-call context is
 * what reaches APIManager. Parse failures become a ParseError.
 */
package com.ixsanex.myarena.webservices.getmeetingrooms;

import android.content.Context;

import com.ixsanex.myarena.model.BuildingModel;
import com.ixsanex.myarena.webservices.APIManager;
import com.ixsanex.myarena.webservices.VolleyCallback;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeetingRooms {

    private static Context mCtx;
    private static MeetingRooms mInstance;

    private MeetingRooms(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context
     * argument only matters on the first call.
     */
    public static synchronized MeetingRooms getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MeetingRooms(context);
        }
        return mInstance;
    }

    public void getMeetingRooms(final Context mContext, String URL, int BuildingID, MeetingResponse CallBack) {
        APIManager.getInstance(mContext).getJsonObjectRequest(mContext, URL, BuildingID, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    MeetingParser obj = new MeetingParser();
                    ArrayList<BuildingModel> mBuildingList = obj.getMeetingValues(result);
                    CallBack.onSuccess(mBuildingList);
                } catch (Exception ex) {
                    CallBack.onError(new ParseError(ex));
                }
            }

            @Override
            public void onError(VolleyError error) {
                CallBack.onError(error);
            }
        });
    }
}
