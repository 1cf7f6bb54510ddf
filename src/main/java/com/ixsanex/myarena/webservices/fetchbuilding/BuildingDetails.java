/*
 * Requests a JSON object from the given URL through APIManager and turns the reply into a list of
 * Buildings with BuildingParser, reporting the result to a BuildingResponse. getInstance lazily
 * creates one shared instance, while getBuildings works with the context passed on each call.
 * Parse failures are reported as a ParseError, so callers see network and parse problems through
 * the same onError.
 */
package com.ixsanex.myarena.webservices.fetchbuilding;

import android.content.Context;

import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.webservices.APIManager;
import com.ixsanex.myarena.webservices.VolleyCallback;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuildingDetails {
    private static Context mCtx;
    private static BuildingDetails mInstance;

    private BuildingDetails(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; once it exists,
     * the context argument of later calls is ignored.
     */
    public static synchronized BuildingDetails getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BuildingDetails(context);
        }
        return mInstance;
    }

    public void getBuildings(final Context mContext, String URL, BuildingResponse CallBack) {
        APIManager.getInstance(mContext).getJsonObjectRequest(mContext, URL, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    BuildingParser obj = new BuildingParser();
                    ArrayList<Buildings> mBuildingList = obj.getBuildings(result);
                    // This call sits inside the try, so an exception thrown by the caller's own
                    // onSuccess is also caught and reported through onError.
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
