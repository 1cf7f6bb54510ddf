/*
 * Callback through which BuildingDetails delivers either the parsed building list or a network or
 * parse error.
 */
package com.ixsanex.myarena.webservices.fetchbuilding;

import com.ixsanex.myarena.model.Buildings;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public interface BuildingResponse {

    public void onSuccess(ArrayList<Buildings> mBuildingList);
    public void onError(VolleyError error);

}
