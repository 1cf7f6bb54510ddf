package com.ixsanex.myarena.utils.common;

import com.ixsanex.myarena.model.RoomModel;

/**
 * Preference keys, intent keys and the few values the screens share.
 */
public class Constants {
    public static final String PREFRENCEFILE = "MyArenaPreferences";
    public static final String FORGROUND = "forground";
    public static final String INTENTID = "com.ixsanex.myarena.EXTEND_MEETING";
    public static final String EXTEND = "extend";
    public static final String HTTPTAG = "MyArenaRequest";
    /**
     * Shared meeting links are MEETINGLINK followed by the room's QR code.
     */
    public static final String MEETINGHOST = "meeting";
    public static final String MEETINGLINK = "myarena://" + MEETINGHOST + "/";

    public static int SELECTEDBUILDINGID = 1;
    public static int isFirstMapLoad = 0;
    public static String CHECKOUTROOMNAME = null;
    public static RoomModel CHECKOUTROOMMODEL = null;
}
