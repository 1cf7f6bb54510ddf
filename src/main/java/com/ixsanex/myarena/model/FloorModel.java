/*
 * Describes one floor by id, number and name, and carries the rooms on it as a list of RoomModel.
 * Fields are public and mirrored by getters and setters. The room list is stored and returned as
 * the same reference, never copied, and stays null until setmRoomList is called.
 */
package com.ixsanex.myarena.model;

import java.util.ArrayList;

public class FloorModel {
    public int floor_id,floor_no;
    public String floor_name;
    public ArrayList<RoomModel> mRoomList;

    public FloorModel() {
    }

    public int getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    public int getFloor_no() {
        return floor_no;
    }

    public void setFloor_no(int floor_no) {
        this.floor_no = floor_no;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public void setFloor_name(String floor_name) {
        this.floor_name = floor_name;
    }

    public ArrayList<RoomModel> getmRoomList() {
        return mRoomList;
    }

    public void setmRoomList(ArrayList<RoomModel> mRoomList) {
        this.mRoomList = mRoomList;
    }
}
