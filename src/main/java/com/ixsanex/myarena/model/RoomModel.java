/*
 * Holds the state of a single room: name, seat count, equipment flags, ids for room, building and
 * floor, a position and size array, a QR code string and the room's check-ins.
 * AvailableRoomsAdapter reads isNotAvailable to choose between occupied styling with a time-left
 * label and free styling. It also compares getAvailability of neighbouring rows to decide where a
 * section header goes. All state is private and reached only through the accessors, which store
 * and return values as given without checks.
 */
package com.ixsanex.myarena.model;

import java.util.ArrayList;

public class RoomModel {
    private int seat_count;
    /**
     * Availability is an opaque string; the adapter only tests two rooms' values for equality, so
     * its text matters only in that equal values put no header between adjacent rows.
     */
    private String room_name, Availability;
    /**
     * isNotAvailable is separate from Availability and is set through setIsNotAvailable; nothing
     * here keeps the two consistent.
     */
    private boolean whiteboard_avail, tv_avail, isNotAvailable;

    private String timeLeft;
    private int room_id, buildingID, floornumber;
    /**
     * The arrays are kept by reference, so changes a caller makes after setRoomPostion or
     * setRoomSize also show up through the getters.
     */
    private double[] RoomPostion;
    private int[] RoomSize;
    private String qrCode;

    private ArrayList<CheckInModel> mCheckInList;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }

    public int getFloornumber() {
        return floornumber;
    }

    public boolean isNotAvailable() {
        return isNotAvailable;
    }

    public void setIsNotAvailable(boolean notAvailable) {
        isNotAvailable = notAvailable;
    }

    public void setFloornumber(int floornumber) {
        this.floornumber = floornumber;
    }

    public double[] getRoomPostion() {
        return RoomPostion;
    }

    public void setRoomPostion(double[] roomPostion) {
        RoomPostion = roomPostion;
    }

    public int[] getRoomSize() {
        return RoomSize;
    }

    public void setRoomSize(int[] roomSize) {
        RoomSize = roomSize;
    }

    public ArrayList<CheckInModel> getmCheckInList() {
        return mCheckInList;
    }

    public void setmCheckInList(ArrayList<CheckInModel> mCheckInList) {
        this.mCheckInList = mCheckInList;
    }

    public String getAvailability() {
        return Availability;
    }

    public void setAvailability(String availability) {
        Availability = availability;
    }

    public boolean isWhiteboard_avail() {
        return whiteboard_avail;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public RoomModel() {
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setSeat_count(int seat_count) {
        this.seat_count = seat_count;
    }

    public void setTv_avail(boolean tv_avail) {
        this.tv_avail = tv_avail;
    }

    public void setWhiteboard_avail(boolean whiteboard_avail) {
        this.whiteboard_avail = whiteboard_avail;
    }

    public String getRoom_name() {
        return room_name;
    }

    public int getSeat_count() {
        return seat_count;
    }

    public boolean isTv_avail() {
        return tv_avail;
    }

    public boolean getWhiteboard_avail() {
        return whiteboard_avail;
    }
}
