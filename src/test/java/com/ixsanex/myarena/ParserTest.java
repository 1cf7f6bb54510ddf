/*
 * Feeds hand-built JSON to the building, meeting, check-in, rating and extend/checkout parsers.
 * Helpers write the JSON with single quotes and json() turns them into double quotes before
 * parsing. The tests check that fields are read into the models. They also check that other
 * response codes give empty results or cleared models, and that missing required keys throw
 * JSONException.
 */
package com.ixsanex.myarena;

import static org.junit.Assert.*;

import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.webservices.checkinmeetingroom.CheckInParser;
import com.ixsanex.myarena.webservices.comment_rating_meetingroom.RatingParser;
import com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom.ExtendAndCheckOutParser;
import com.ixsanex.myarena.webservices.fetchbuilding.BuildingParser;
import com.ixsanex.myarena.webservices.getmeetingrooms.MeetingParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    private static JSONObject json(String s) throws JSONException {
        // Swapping every single quote lets the JSON sit in Java strings without escapes, so no
        // test value may contain an apostrophe.
        return new JSONObject(s.replace('\'', '"'));
    }

    /**
     * Fields derive from the id: room 5 gets name R5, 15 seats and code Q5. booked is pasted raw
     * into booked_time, so "" gives an empty array.
     */
    private static String room(int id, boolean tv, boolean board, String booked) {
        return "{'room_id':" + id + ",'room_name':'R" + id + "','seat_count':" + (id + 10) + ",'tv_avail':" + tv
                + ",'whiteboard_avail':" + board + ",'qr_code':'Q" + id + "','booked_time':[" + booked + "]}";
    }

    private static JSONObject floors(String code, String floors) throws JSONException {
        return json("{'response_code':'" + code + "','data':{'floors':[" + floors + "]}}");
    }

    /**
     * floor_no is id plus one, so floor 11 has number 12 and name F11.
     */
    private static String floor(int id, String rooms) {
        return "{'floor_id':" + id + ",'floor_no':" + (id + 1) + ",'floor_name':'F" + id + "','rooms':[" + rooms + "]}";
    }

    /**
     * lat is spliced in as a whole key with its trailing comma, so passing "" drops latitude from
     * the first building only.
     */
    private static JSONObject buildings(String code, String lat) throws JSONException {
        return json("{'response_code':'" + code + "','data':{'buildings':[{'building_id':3,'building_name':'N',"
                + lat + "'longitude':2.75},{'building_id':8,'building_name':'S','latitude':1,'longitude':2}]}}");
    }

    @Test
    public void buildingsReadAndOtherCodesGiveEmpty() throws Exception {
        var list = new BuildingParser().getBuildings(buildings("MA_200", "'latitude':-1.5,"));
        assertEquals(2, list.size());
        var b = list.get(0);
        assertEquals("3 N -1.5 2.75", b.getBuildingID() + " " + b.getBuildingName() + " " + b.getLatitude() + " " + b.getLongitude());
        // An MA_404 code gives an empty list instead of an exception, even though the data is well
        // formed.
        assertTrue(new BuildingParser().getBuildings(buildings("MA_404", "'latitude':-1.5,")).isEmpty());
    }

    @Test
    public void meetingDropsRoomlessFloorsAndGivesEveryRoomACheckInList() throws Exception {
        // Three floors are given: 11 with rooms 5 and 6, 12 with no rooms, and 13 with room 7.
        var res = new MeetingParser().getMeetingValues(floors("MA_200",
                floor(11, room(5, true, false, "{'start_time':'S','end_time':'E','checkin_id':9}") + "," + room(6, false, true, ""))
                + "," + floor(12, "") + "," + floor(13, room(7, false, false, ""))));
        // All floors end up in a single building entry.
        assertEquals(1, res.size());
        var fl = res.get(0).getmFloorList();
        // Floor 12 has no rooms and is dropped, so the second floor kept is 13.
        assertEquals(2, fl.size());
        assertEquals(13, fl.get(1).getFloor_id());
        var f = fl.get(0);
        assertEquals("11 12 F11", f.getFloor_id() + " " + f.getFloor_no() + " " + f.getFloor_name());
        var r = f.getmRoomList().get(0);
        assertEquals("5 R5 15 true false Q5", r.getRoom_id() + " " + r.getRoom_name() + " " + r.getSeat_count() + " "
                + r.isTv_avail() + " " + r.getWhiteboard_avail() + " " + r.getQrCode());
        var c = r.getmCheckInList().get(0);
        assertEquals("S E 9", c.getStart_time() + " " + c.getEnd_time() + " " + c.getCheckin_id());
        // Room 6 had an empty booked_time array and gets an empty list, not null.
        assertTrue(f.getmRoomList().get(1).getmCheckInList().isEmpty());
    }

    @Test
    public void meetingGivesEmptyBuildingWhenNoRoomsAndNothingOnOtherCodes() throws Exception {
        // A response whose only floor has no rooms still yields one building with no floors,
        // whereas MA_404 below yields no building at all.
        var res = new MeetingParser().getMeetingValues(floors("MA_200", floor(12, "")));
        assertEquals(1, res.size());
        assertTrue(res.get(0).getmFloorList().isEmpty());
        assertTrue(new MeetingParser().getMeetingValues(floors("MA_404", floor(1, room(5, true, true, "")))).isEmpty());
    }

    @Test
    public void checkInFillsModelOnlyOn201AndClearsAbsentFields() throws Exception {
        var p = new CheckInParser();
        var m = new CheckInModel();
        // getResponse fills and returns the very model passed in.
        assertSame(m, p.getResponse(json("{'response_code':'MA_201','data':{'checkin_id':'42','meeting_link':'L'}}"), m));
        // The string "42" in the data is read into the numeric check-in id.
        assertEquals("MA_201 42 L", m.getResponseCode() + " " + m.getCheckin_id() + " " + m.getMeeting_link());
        p.getResponse(json("{'response_code':'MA_201','data':{}}"), m);
        // A second MA_201 with empty data resets the id to 0 and the link to null, instead of
        // keeping 42 and L.
        assertEquals("0 null", m.getCheckin_id() + " " + m.getMeeting_link());
        p.getResponse(json("{'response_code':'MA_230','data':{'checkin_id':'7','meeting_link':'X'}}"), m);
        // Under MA_230 the code is stored but the data is ignored, so id and link stay cleared
        // even though the data holds 7 and X.
        assertEquals("MA_230 0 null", m.getResponseCode() + " " + m.getCheckin_id() + " " + m.getMeeting_link());
    }

    @Test
    public void missingFieldsThrow() throws Exception {
        assertThrows(JSONException.class, () -> new BuildingParser().getBuildings(buildings("MA_200", "")));
        // Only the qr_code key is removed from room 5, so the parser fails on that one missing
        // field.
        String noQr = room(5, true, true, "").replace("'qr_code':'Q5',", "");
        assertThrows(JSONException.class, () -> new MeetingParser().getMeetingValues(floors("MA_200", floor(1, noQr))));
        JSONObject noCode = json("{'data':{}}");
        // Both parsers need response_code, so data without it throws.
        assertThrows(JSONException.class, () -> new RatingParser().getResponse(noCode));
        assertThrows(JSONException.class, () -> new ExtendAndCheckOutParser().getResponse(noCode));
    }
}
