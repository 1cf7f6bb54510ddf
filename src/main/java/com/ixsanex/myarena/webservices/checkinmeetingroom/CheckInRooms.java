/*
 * Sends a room check-in as a POST through APIManager and hands the result back through
 * CheckInResponse. The body holds room_id, start_time and end_time from the model. On a reply,
 * CheckInParser fills that same model, which is then passed to the callback. A parse failure
 * reaches the callback as a ParseError, and Volley errors pass through unchanged.
 */
package com.ixsanex.myarena.webservices.checkinmeetingroom;

import android.content.Context;

import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.webservices.APIManager;
import com.ixsanex.myarena.webservices.VolleyCallback;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class CheckInRooms {
    private static Context mCtx;
    private static CheckInRooms mInstance;

    private CheckInRooms(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized lazy singleton: only the first call's context is stored, and later calls get
     * the same instance whatever context they pass.
     */
    public static synchronized CheckInRooms getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CheckInRooms(context);
        }
        return mInstance;
    }

    /**
     * Reaches APIManager with the mContext argument, not the stored mCtx.
     */
    public void postCheckInRooms(Context mContext, String URL, final CheckInModel mCheckInModel, final CheckInResponse CallBack) {
        try {
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("room_id", mCheckInModel.getRoom_id());
            jsonbody.put("start_time", mCheckInModel.getStart_time());
            jsonbody.put("end_time", mCheckInModel.getEnd_time());
            APIManager.getInstance(mContext).postJsonObjectRequest(mContext, URL, jsonbody, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        CheckInParser obj = new CheckInParser();
                        // The parser writes into mCheckInModel, so the callback receives the
                        // caller's own object with its response code now set.
                        obj.getResponse(result, mCheckInModel);
                        CallBack.onSuccess(mCheckInModel);
                    }catch (Exception e){
                        CallBack.onError(new ParseError(e));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    CallBack.onError(error);
                }

            });
        }catch (Exception e){

        }
    }
}
