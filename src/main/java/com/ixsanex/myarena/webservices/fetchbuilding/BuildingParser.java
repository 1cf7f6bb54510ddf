/*
 * Converts a buildings reply into Buildings objects, one for each element of data.buildings, in
 * array order. The list is filled only when response_code equals SUCCESS_RESPONSE. Any other code
 * returns an empty list rather than throwing.
 */
package com.ixsanex.myarena.webservices.fetchbuilding;

import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.webservices.WebServiceConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingParser {

    public ArrayList<Buildings> getBuildings(JSONObject result) throws JSONException {
        ArrayList<Buildings> buildingList = new ArrayList<>();
        // getString throws JSONException when response_code is absent, so a reply without it fails
        // to parse instead of counting as empty.
        String Status = result.getString("response_code");
        if (Status.equals(WebServiceConstants.SUCCESS_RESPONSE)) {
            JSONObject data = result.getJSONObject("data");
            JSONArray buildings = data.getJSONArray("buildings");
            int buildingLength = buildings.length();
            if (buildingLength > 0) {
                // For example, a buildings array of two objects yields a list of two models, in
                // the same order as the array.
                for (int i = 0; i < buildingLength; i++) {
                    Buildings buildingModel = new Buildings();
                    JSONObject building = buildings.getJSONObject(i);
                    // Each of the four keys is required; a missing or mistyped one throws and
                    // aborts the whole list, not just this entry.
                    int BuildingId = building.getInt("building_id");
                    String BuildingName = building.getString("building_name");
                    double latitude=building.getDouble("latitude");
                    double longitude=building.getDouble("longitude");
                    buildingModel.setBuildingID(BuildingId);
                    buildingModel.setBuildingName(BuildingName);
                    buildingModel.setLatitude(latitude);
                    buildingModel.setLongitude(longitude);
                    buildingList.add(buildingModel);
                }
            }
        }
        return buildingList;
    }
}
