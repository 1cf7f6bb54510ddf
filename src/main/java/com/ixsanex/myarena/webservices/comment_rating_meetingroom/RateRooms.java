/*
 * Posts a room rating through APIManager and passes the server's response_code string back through
 * RatingResponse. The body carries room_id, the rating cast to int, and comments. RatingParser
 * extracts the code. A parse exception reaches the callback as a ParseError, and Volley errors
 * pass through unchanged.
 */
package com.ixsanex.myarena.webservices.comment_rating_meetingroom;

import android.content.Context;

import com.ixsanex.myarena.model.RatingModel;
import com.ixsanex.myarena.webservices.APIManager;
import com.ixsanex.myarena.webservices.VolleyCallback;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class RateRooms {
    private static Context mCtx;
    private static RateRooms mInstance;

    private RateRooms(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized lazy singleton: only the first call's context is kept, and later callers share
     * that instance.
     */
    public static synchronized RateRooms getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RateRooms(context);
        }
        return mInstance;
    }

    public void postRatingRooms(Context mContext, String URL, final RatingModel mRatingModel, final RatingResponse CallBack) {
        try {
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("room_id", mRatingModel.getRoom_id());
            // If the rating is fractional, the (int) cast drops the fraction: 3.5 is sent as 3.
            jsonbody.put("rating", (int)mRatingModel.getRating());
            jsonbody.put("comments", mRatingModel.getComments());

            APIManager.getInstance(mContext).postJsonObjectRequest(mContext, URL, jsonbody, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        RatingParser obj = new RatingParser();
                        String response = obj.getResponse(result);
                        // Success here only means a reply was parsed. The code may still be an
                        // error such as MA_400, and checking it is left to the callback.
                        CallBack.onSuccess(response);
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
