/*
 * A mutable holder for a building's floor list; the setter stores the list reference it is given,
 * not a copy.
 */
package com.ixsanex.myarena.model;

import java.util.ArrayList;

/**
 * Holds the floors of one building.
 */
public class BuildingModel {
    public ArrayList<FloorModel> mFloorList;

    public ArrayList<FloorModel> getmFloorList() {
        return mFloorList;
    }

    public void setmFloorList(ArrayList<FloorModel> mFloorList) {
        this.mFloorList = mFloorList;
    }
}
