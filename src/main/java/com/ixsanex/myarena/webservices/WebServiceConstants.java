/*
 * Holds the REST endpoint URLs, each built by appending a path to BASE_URL, and the string codes
 * the server returns in response_code, such as the one CheckInParser compares against.
 */
package com.ixsanex.myarena.webservices;

public class WebServiceConstants {

    public static final String BASE_URL = "https://service.example/api/rest/";
    public static final String FETCH_BUILDINGS = BASE_URL + "buildings";
    /**
     * Ends with a slash, so callers append the remaining path segment themselves.
     */
    public static final String MEETINGROOM_URL = BASE_URL + "meetingrooms/building/";
    public static final String CHECKIN_URL = BASE_URL+"checkin";
    public static final String RATING_URL = BASE_URL+"rating";
    public static final String EXTENDMEETING_URL = BASE_URL+"checkin/";
    public static final String SUCCESS_RESPONSE = "MA_200";
    public static final String ERROR_NOT_FOUND_RESPONSE = "MA_404";
    public static final String ERROR_SERVER_DOWN_RESPONSE = "MA_500";
    public static final String SUCCESS_ROOMCHECKIN = "MA_201";
    public static final String BADREQUEST = "MA_400";
    public static final String CONFLICTS_ROOMCHECKIN = "MA_230";
    public static final String SUCCESS_ROOMCHECKOUT = "MA_204";
}
