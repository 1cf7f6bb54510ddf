/*
 * Holds one check-in record as plain fields: its own id, the room id, start and end times kept as
 * strings, a meeting link, a response code and a notification id. Every field is public and also
 * has a getter and setter, so callers may use either form. Nothing here parses or validates the
 * values.
 */
package com.ixsanex.myarena.model;

public class CheckInModel {
    public int checkin_id;
    public int room_id;
    public String start_time, end_time;
    public String meeting_link;
    public String responseCode;


    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getMeeting_link() {
        return meeting_link;
    }

    public void setMeeting_link(String meeting_link) {
        this.meeting_link = meeting_link;
    }

    /**
     * Declared apart from the other fields but stored and read the same way, through
     * getNotificationid and setNotificationid.
     */
    public int Notificationid;

    public int getNotificationid() {
        return Notificationid;
    }

    public void setNotificationid(int notificationid) {
        Notificationid = notificationid;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getCheckin_id() {
        return checkin_id;
    }

    public void setCheckin_id(int checkin_id) {
        this.checkin_id = checkin_id;
    }


}
