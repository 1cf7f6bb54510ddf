/*
 * Robolectric tests that drive the app through the scan tab, the booking dialog and the tab host,
 * using helpers from Host such as launch, scan, dialog, waitFor and tab. They run against a stub
 * RestServer whose state the tests both read and change. Each test checks results in three places:
 * the local DBHelper records, the bookings on the stub server, and the UI, including scheduled
 * alarms. Failures are provoked in three ways: by storing data the server does not know, by
 * forcing a server reply with serverAnswers, or by going offline.
 */
package com.ixsanex.myarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.ui.MyCheckInActivity;
import com.ixsanex.myarena.ui.QRcodeScanActivity;
import com.ixsanex.myarena.utils.common.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.RestServer;

/**
 * Scan and book, book while checked in, torch, rate, back and info.
 */
public class BookingTest extends Host {
    private RoomModel room(int id) {
        return DBHelper.getInstance(app).getRoom(id);
    }

    /**
     * Returns the one stored check-in, or null when there is none, which the assertions below rely
     * on.
     */
    private CheckInModel checkIn() {
        return DBHelper.getInstance(app).getCheckIns();
    }

    private static String minutes(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvMinuteValue)).getText().toString();
    }

    /**
     * The server has no booking of the room for the next ten minutes.
     */
    private static boolean isFreeOnServer(int roomId) {
        // Asks the stub server to book the room for the next ten minutes; a reply beginning with
        // MA_ counts as a refusal, so any other reply means the room was free.
        return !RestServer.checkIn(roomId, CommonUtils.getStartTime(), CommonUtils.getEndTime(10)).startsWith("MA_");
    }

    @Test
    public void scanningAFreeRoomBooksIt() throws Exception {
        launch();
        // A code that belongs to no room is scanned first; the status going back to Scanning shows
        // the scanner resumed without opening a dialog.
        scan("HELLO-MEETUP-42");
        TextView status = main.getCurrentActivity().findViewById(R.id.tvStatus);
        waitFor(() -> status.getText().toString().equals(app.getString(R.string.Scanning)));
        scan("ROOM-9005");
        Dialog booking = dialog("Indigo");
        // The extra clicks at each end are deliberate. From 60, four 15-minute steps reach the 120
        // cap and the fifth must do nothing. From 120, seven steps reach the 15 floor and the
        // eighth must do nothing. One plus then gives the 30 that is booked.
        assertEquals("60", minutes(booking));
        for (int i = 0; i < 5; i++) {
            booking.findViewById(R.id.btnPlus).performClick();
        }
        assertEquals("120", minutes(booking));
        assertFalse(booking.findViewById(R.id.btnPlus).isEnabled());
        for (int i = 0; i < 8; i++) {
            booking.findViewById(R.id.btnMinus).performClick();
        }
        assertEquals("15", minutes(booking));
        assertFalse(booking.findViewById(R.id.btnMinus).isEnabled());
        booking.findViewById(R.id.btnPlus).performClick();
        booking.findViewById(R.id.btnReserve).performClick();
        // Reserving is asynchronous, so the test waits for the check-in to appear locally before
        // reading it.
        waitFor(() -> checkIn() != null);

        assertEquals(9005, checkIn().getRoom_id());
        assertTrue(room(9005).isNotAvailable());
        assertEquals("30", room(9005).getTimeLeft());
        assertFalse(isFreeOnServer(9005));
        // Index 2 is the tab hosting MyCheckInActivity, which the app opens after a booking.
        assertEquals(2, main.getTabHost().getCurrentTab());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long end = CommonUtils.getDate(checkIn().getEnd_time()).getTime();
        // The reminder is set 300000 ms, five minutes, before the booking's end, both in epoch
        // milliseconds.
        assertEquals(end - 5 * 60000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Back on the scan tab, scanning the same room now gives the already-booked message
        // instead of a booking dialog.
        tab(1);
        scan("ROOM-9005");
        dialog("Indigo is already booked.");
    }

    @Test
    public void bookingFailuresShowTheirMessages() throws Exception {
        // Room 9999 exists only in the local database, so scanning it opens a dialog, but
        // reserving it is refused and nothing is stored.
        RoomModel unknown = new RoomModel();
        unknown.setRoom_id(9999);
        unknown.setRoom_name("Ghost");
        unknown.setQrCode("ROOM-9999");
        unknown.setAvailability("YES");
        DBHelper.getInstance(app).insertROOM(unknown, 0, 1);
        launch();

        scan("ROOM-9006");
        Dialog booking = dialog("Lime");
        // Lime is booked on the server after its dialog is open, so the reservation meets the
        // server's conflict even though the local data still shows the room as free.
        RestServer.checkIn(9006, CommonUtils.getStartTime(), CommonUtils.getEndTime(30));
        booking.findViewById(R.id.btnReserve).performClick();
        dialog("Lime is already booked.").findViewById(R.id.btnOK).performClick();

        scan("ROOM-9999");
        dialog("Ghost").findViewById(R.id.btnReserve).performClick();
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();
        assertEquals(null, checkIn());

        // A reply without the rooms restarts scanning; one that cannot be read is reported.
        serverAnswers("{\"response_code\":\"MA_500\"}");
        scan("ROOM-9001");
        TextView status = main.getCurrentActivity().findViewById(R.id.tvStatus);
        waitFor(() -> status.getText().toString().equals(app.getString(R.string.Scanning)));
        serverAnswers("{}");
        scan("ROOM-9001");
        dialog("Could not load the rooms.").findViewById(R.id.btnOK).performClick();
        // A null reply returns the stub to its normal answers, so this scan opens the Amber
        // dialog.
        serverAnswers(null);
        scan("ROOM-9001");
        booking = dialog("Amber");
        // This forced reply affects only the reserve call, so an unreadable booking reply is shown
        // as a failed request and no check-in is stored.
        serverAnswers("{}");
        booking.findViewById(R.id.btnReserve).performClick();
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();
        serverAnswers(null);
        assertEquals(null, checkIn());

        // Offline, the scan is answered by the no-network banner instead of a dialog.
        offline();
        scan("ROOM-9001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoInternet).getVisibility());
        assertEquals("No network connection.", ((TextView) main.findViewById(R.id.tvNoInternet)).getText().toString());
    }

    @Test
    public void bookingWhileCheckedInChecksOutTheEarlierRoom() throws Exception {
        launch();
        book("ROOM-9001");
        tab(1);
        scan("ROOM-9002");
        // Scanning while checked in first asks for confirmation; continuing checks out 9001 and
        // books 9002, as the assertions on both rooms show.
        dialog("You are already checked in").findViewById(R.id.btnContinue).performClick();
        dialog("Azure").findViewById(R.id.btnReserve).performClick();
        waitFor(() -> checkIn().getRoom_id() == 9002);
        // Waiting for the new room id alone does not cover the status text and rating dialog
        // checked below, so pending work is settled first.
        settle();

        assertFalse(room(9001).isNotAvailable());
        assertTrue(room(9002).isNotAvailable());
        assertTrue(isFreeOnServer(9001));
        assertEquals(2, main.getTabHost().getCurrentTab());
        MyCheckInActivity myCheckIn = (MyCheckInActivity) main.getCurrentActivity();
        assertEquals("Amber checked out", ((TextView) myCheckIn.findViewById(R.id.tvCheckOut)).getText().toString());
        assertTrue(texts(dialog("RATE THE ROOM").getWindow().getDecorView()).contains("Amber"));
    }

    @Test
    public void failingCheckOutOfTheEarlierRoomIsRetriedThenReported() throws Exception {
        launch();
        book("ROOM-9001");
        CheckInModel earlier = checkIn();
        // The check-in is stored again under id 777, which the stub server does not know, so
        // checking out the earlier room fails.
        DBHelper.getInstance(app).deleteCheckIn(earlier);
        earlier.setCheckin_id(777);
        DBHelper.getInstance(app).insertCHEKINROOM(earlier);
        tab(1);
        scan("ROOM-9002");
        dialog("You are already checked in").findViewById(R.id.btnContinue).performClick();
        dialog("Azure").findViewById(R.id.btnReserve).performClick();
        dialog("The request failed.");
        // After the failure the earlier check-in is still stored, and the scan activity's
        // ErrorCount field, read by reflection, shows five attempts.
        assertEquals(777, checkIn().getCheckin_id());
        assertEquals(5, (int) ReflectionHelpers.getField(main.getLocalActivityManager()
                .getActivity(main.getString(R.string.SCAN)), "ErrorCount"));
    }

    @Test
    public void flashButtonSwitchesTheTorchAndIdleTurnsItOff() throws Exception {
        launch();
        QRcodeScanActivity scanTab = (QRcodeScanActivity) main.getCurrentActivity();
        ImageView flash = scanTab.findViewById(R.id.switch_flashlight);
        flash.performClick();
        // The resource the drawable was created from tells whether the button shows the on or the
        // off image.
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // Twenty seconds is less than the one-minute auto-off, so the torch is still on and the
        // next click turns it off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        flash.performClick();
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        flash.performClick();
        // The minute runs from the last switch-on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // Another 31 s makes 61 s since the last switch-on, past the minute, so idling alone turns
        // the torch off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // With the flash feature removed, a click reports that no flash exists instead of
        // switching.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        flash.performClick();
        dialog("This device has no flash.");
    }

    @Test
    public void ratingDialogPostsStarsAndComment() throws Exception {
        launch();
        main.showRatingDialog(room(9001));
        Dialog rating = dialog("Amber");
        View submit = rating.findViewById(R.id.btnSubmit);
        // Submit stays hidden until a star rating is set.
        assertEquals(View.GONE, submit.getVisibility());
        ((RatingBar) rating.findViewById(R.id.ContentRatingBar)).setRating(4);
        assertEquals(View.VISIBLE, submit.getVisibility());
        EditText comment = rating.findViewById(R.id.etRateText);
        comment.setText("Quiet room");
        // The counter shows how many of 80 characters are left: "Quiet room" has 10, leaving 70,
        // while 90 characters show 0, not a negative count.
        assertEquals("70", ((TextView) rating.findViewById(R.id.tvTextLength)).getText().toString());
        comment.setText("x".repeat(90));
        assertEquals("0", ((TextView) rating.findViewById(R.id.tvTextLength)).getText().toString());
        comment.setText("Quiet room");
        submit.performClick();
        // RestServer.RATINGS collects each rating body the stub receives, so its size counts the
        // successful posts.
        waitFor(() -> RestServer.RATINGS.size() == 1);
        JSONObject sent = RestServer.RATINGS.get(0);
        assertEquals(9001, sent.getInt("room_id"));
        assertEquals(4, sent.getInt("rating"));
        assertEquals("Quiet room", sent.getString("comments"));

        RoomModel unknown = new RoomModel();
        unknown.setRoom_id(9999);
        unknown.setRoom_name("Ghost");
        // A room unknown to the server cannot be rated there: the post fails and RATINGS still
        // holds one entry.
        main.showRatingDialog(unknown);
        rating = dialog("Ghost");
        comment = rating.findViewById(R.id.etRateText);
        comment.setText("G");
        // With no stars set, emptying the comment hides submit again, and typing "Gone" brings it
        // back.
        comment.setText("");
        assertEquals(View.GONE, rating.findViewById(R.id.btnSubmit).getVisibility());
        comment.setText("Gone");
        rating.findViewById(R.id.btnSubmit).performClick();
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();
        assertEquals(1, RestServer.RATINGS.size());

        // An unreadable reply to a rating post is also reported as a failed request.
        serverAnswers("{}");
        main.showRatingDialog(room(9001));
        rating = dialog("Amber");
        ((EditText) rating.findViewById(R.id.etRateText)).setText("Fine");
        rating.findViewById(R.id.btnSubmit).performClick();
        dialog("The request failed.");
        serverAnswers(null);
    }

    @Test
    public void backTwiceClosesAndTheCheckInTabNeedsACheckIn() throws Exception {
        launch();
        QRcodeScanActivity scanTab = (QRcodeScanActivity) main.getCurrentActivity();
        // Clicking the third tab widget does not switch tabs without a check-in: the scan tab,
        // index 1, stays current and shows its info text.
        main.getTabWidget().getChildAt(2).performClick();
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals(View.VISIBLE, scanTab.findViewById(R.id.tvInfo).getVisibility());

        // The first back press only shows the tap-again message in the banner; the second finishes
        // the main activity.
        scanTab.onBackPressed();
        assertEquals("Tap again to exit.", ((TextView) main.findViewById(R.id.tvNoInternet)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoInternet).getVisibility());
        assertFalse(main.isFinishing());
        scanTab.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
