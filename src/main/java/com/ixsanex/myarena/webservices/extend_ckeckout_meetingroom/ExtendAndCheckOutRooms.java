/*
 * Sends a PUT through APIManager whose body holds only the model's end_time, and reports the
 * reply's response_code through ExtendAndCheckOutResponse. ExtendAndCheckOutParser reads the code.
 * A parse exception is delivered as a ParseError, and Volley errors are passed on as they are.
 * Unlike check-in, the model is not updated from the reply.
 */
package com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom;

import android.content.Context;

import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.webservices.APIManager;
import com.ixsanex.myarena.webservices.VolleyCallback;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ExtendAndCheckOutRooms {
    private static Context mCtx;
    private static ExtendAndCheckOutRooms mInstance;

    private ExtendAndCheckOutRooms(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized lazy singleton: only the first call's context is stored, and later calls share
     * that instance.
     */
    public static synchronized ExtendAndCheckOutRooms getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ExtendAndCheckOutRooms(context);
        }
        return mInstance;
    }

    /**
     * The method does nothing different for extending and checking out; its only inputs are the
     * caller's URL and the model's end_time.
     */
    public void putExtendorCheckoutRooms(Context mContext, String URL, final CheckInModel mCheckInModel, final ExtendAndCheckOutResponse CallBack) {
        try {
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("end_time", mCheckInModel.getEnd_time());
            APIManager.getInstance(mContext).putJsonObjectRequest(mContext, URL, jsonbody, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        ExtendAndCheckOutParser obj = new ExtendAndCheckOutParser();
                        String response = obj.getResponse(result);
                        // The code may still signal an error such as MA_404, and comparing it with
                        // WebServiceConstants is left to the callback.
                        CallBack.onSuccess(response);
                    } catch (Exception e) {
                        CallBack.onError(new ParseError(e));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    CallBack.onError(error);
                }
            });
        } catch (Exception e) {

        }
    }
}
