/*
 * A mutable bean for one building: an integer id, a name and a latitude/longitude pair, each read
 * and written through plain getters and setters with no checks.
 */
package com.ixsanex.myarena.model;

/**
 * One building with its location.
 */
public class Buildings {
    private int buildingID;
    private String buildingName;
    /**
     * Both coordinates stay 0.0 until set, so an unset building reads as lying at 0,0.
     */
    private double latitude, longitude;

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
