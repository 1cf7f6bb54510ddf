/*
 * Builds one BuildingModel from a meeting room reply, nesting floors, their rooms, and each room's
 * booked check-in slots, read from data.floors[].rooms[].booked_time[]. The returned list holds
 * one element when response_code equals SUCCESS_RESPONSE and none otherwise. Floors whose rooms
 * array is empty are dropped. Rooms without bookings are kept with an empty check-in list. A
 * missing or mistyped key throws JSONException, which MeetingRooms reports as a ParseError.
 */
package com.ixsanex.myarena.webservices.getmeetingrooms;

import com.ixsanex.myarena.model.BuildingModel;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.FloorModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.webservices.WebServiceConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingParser {

    public ArrayList<BuildingModel> getMeetingValues(JSONObject result) throws JSONException {

        ArrayList<BuildingModel> AvailableBuidingList = new ArrayList<>();
        // Filled only with floors that have at least one room, then attached to the single
        // building below.
        ArrayList<FloorModel> mFloorList = new ArrayList<>();
        String ResponseCode = result.getString("response_code");
        if (ResponseCode.equals(WebServiceConstants.SUCCESS_RESPONSE)) {
            // Only one building is ever built, and no id or name is read from the JSON for it; it
            // just groups the floors.
            BuildingModel mBuildingModel = new BuildingModel();
            JSONObject data = result.getJSONObject("data");
            JSONArray floors = data.getJSONArray("floors");
            int Floorlegth = floors.length();
            if (Floorlegth > 0) {
                for (int i = 0; i < Floorlegth; i++) {
                    FloorModel mFloorModel=new FloorModel();
                    JSONObject floor = floors.getJSONObject(i);
                    int floor_id = floor.getInt("floor_id");
                    int floor_no = floor.getInt("floor_no");
                    String floor_name = floor.getString("floor_name");
                    mFloorModel.setFloor_id(floor_id);
                    mFloorModel.setFloor_name(floor_name);
                    mFloorModel.setFloor_no(floor_no);
                    // The rooms key must be present even on floors that end up dropped; if it is
                    // missing, the whole parse fails.
                    JSONArray rooms = floor.getJSONArray("rooms");
                    int RoomLength = rooms.length();
                    // Floors without rooms are left out of the list
                    if (RoomLength > 0) {
                        ArrayList<RoomModel> mRoomList = new ArrayList<>();
                        for (int j = 0; j < RoomLength; j++) {
                            RoomModel mRoomModel = new RoomModel();
                            JSONObject room = rooms.getJSONObject(j);
                            int room_id = room.getInt("room_id");
                            String room_name = room.getString("room_name");
                            int seat_count = room.getInt("seat_count");
                            boolean tv_avail = room.getBoolean("tv_avail");
                            boolean whiteboard_avail = room.getBoolean("whiteboard_avail");
                            mRoomModel.setRoom_id(room_id);
                            mRoomModel.setRoom_name(room_name);
                            mRoomModel.setSeat_count(seat_count);
                            mRoomModel.setTv_avail(tv_avail);
                            mRoomModel.setWhiteboard_avail(whiteboard_avail);
                            // qr_code is required on every room, just like the other room fields.
                            mRoomModel.setQrCode(room.getString("qr_code"));
                            JSONArray booked_time = room.getJSONArray("booked_time");
                            int booked_time_length = booked_time.length();
                            // Created even when there are no bookings, so every room gets a
                            // non-null, possibly empty, check-in list.
                            ArrayList<CheckInModel> mCheckInList = new ArrayList<>();
                            if (booked_time_length > 0) {
                                for (int k = 0; k < booked_time_length; k++) {
                                    CheckInModel mCheckInModel = new CheckInModel();
                                    JSONObject book = booked_time.getJSONObject(k);
                                    // Start and end times are kept as the raw strings from the
                                    // reply; no parsing or ordering is applied here.
                                    String start_time = book.getString("start_time");
                                    String end_time = book.getString("end_time");
                                    int checkin_id = book.getInt("checkin_id");
                                    mCheckInModel.setStart_time(start_time);
                                    mCheckInModel.setEnd_time(end_time);
                                    mCheckInModel.setCheckin_id(checkin_id);
                                    mCheckInList.add(mCheckInModel);
                                }
                            }
                            mRoomModel.setmCheckInList(mCheckInList);
                            mRoomList.add(mRoomModel);
                        }
                        mFloorModel.setmRoomList(mRoomList);
                        mFloorList.add(mFloorModel);
                    }
                }
            }
            // Set even when no floor qualified. For example, floors [{rooms: []}, {rooms: [r1]}]
            // give one floor holding r1, inside a one-element building list.
            mBuildingModel.setmFloorList(mFloorList);
            AvailableBuidingList.add(mBuildingModel);
        }
        return AvailableBuidingList;
    }
}
