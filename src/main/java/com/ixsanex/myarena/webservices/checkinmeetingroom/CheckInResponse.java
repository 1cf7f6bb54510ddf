/*
 * Result callback for a check-in: the filled-in CheckInModel or a Volley error.
 */
package com.ixsanex.myarena.webservices.checkinmeetingroom;

import com.ixsanex.myarena.model.CheckInModel;
import com.android.volley.VolleyError;

public interface CheckInResponse {
    void onSuccess(CheckInModel mCheckInModel);

    void onError(VolleyError error);
}
