/*
 * Robolectric tests of the my check-in tab after a booking made with Host's book helper. They
 * cover what the tab shows, check-out, extension, sharing and the end-of-booking reminder. The
 * helpers read the stored check-in and the MyCheckInActivity held by the main activity's
 * LocalActivityManager. change rewrites the stored check-in to fake an expired booking or an id
 * the stub server does not know. The assertions compare the views, the local database, the stub
 * RestServer and the shadowed alarm and notification services.
 */
package com.ixsanex.myarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.ui.MyCheckInActivity;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import stubserver.RestServer;

/**
 * My check-in, check out, extend, share and the reminder.
 */
public class CheckInTest extends Host {
    private CheckInModel checkIn() {
        return DBHelper.getInstance(app).getCheckIns();
    }

    private MyCheckInActivity myCheckIn() {
        return (MyCheckInActivity) main.getLocalActivityManager().getActivity(main.getString(R.string.MYCHECKINS));
    }

    private String shown(int id) {
        return ((TextView) myCheckIn().findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by settle, so the dialogs and requests it starts are handled before
     * the caller asserts.
     */
    private void click(int id) throws Exception {
        myCheckIn().findViewById(id).performClick();
        settle();
    }

    private long alarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Trigger time of the next scheduled alarm, in the same epoch milliseconds as end().
        return shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
    }

    private long end() {
        // Parses the stored end time into milliseconds, so it can be compared with alarm().
        return CommonUtils.getDate(checkIn().getEnd_time()).getTime();
    }

    /**
     * Moves the stored check-in's end time, as the clock passing or another id would.
     */
    private void change(int checkInId, String endTime) {
        // The row is deleted and inserted again rather than updated, which lets the check-in id
        // change as well as the end time.
        CheckInModel checkIn = checkIn();
        DBHelper.getInstance(app).deleteCheckIn(checkIn);
        checkIn.setCheckin_id(checkInId);
        checkIn.setEnd_time(endTime);
        DBHelper.getInstance(app).insertCHEKINROOM(checkIn);
    }

    @Test
    public void myCheckInShowsTheBookingAndEndsWhenItsTimeIsUp() throws Exception {
        launch();
        book("ROOM-9012");
        assertEquals("Cairo", shown(R.id.tvRoomName));
        assertEquals("8", shown(R.id.tvCapacity));
        assertEquals("FIRST FLOOR", shown(R.id.tvFloor));
        assertEquals("60", shown(R.id.tvMinute));
        assertEquals(CommonUtils.getTimeString(CommonUtils.getDate(checkIn().getEnd_time())), shown(R.id.tvMeetingTime));
        assertEquals(R.drawable.lvl1_9012, shadowOf(myCheckIn().findViewById(R.id.imgMeetingRoom).getBackground()).getCreatedFromResId());

        // Both the server and the local record are moved to one minute ago, so that pause and
        // resume make the tab check again and find the booking over.
        RestServer.setEnd(checkIn().getCheckin_id(), CommonUtils.getEndTime(-1));
        change(checkIn().getCheckin_id(), CommonUtils.getEndTime(-1));
        controller.pause().resume();
        dialog("RATE THE ROOM");
        assertNull(checkIn());
        assertFalse(DBHelper.getInstance(app).getRoom(9012).isNotAvailable());
        // Once the booking has ended, the app goes back to the scan tab, index 1.
        assertEquals(1, main.getTabHost().getCurrentTab());
    }

    @Test
    public void checkOutEndsTheBookingAndAsksForARating() throws Exception {
        launch();
        book("ROOM-9012");
        click(R.id.imgDelete);
        waitFor(() -> checkIn() == null);
        assertFalse(DBHelper.getInstance(app).getRoom(9012).isNotAvailable());
        assertFalse(RestServer.checkIn(9012, CommonUtils.getStartTime(), CommonUtils.getEndTime(10)).startsWith("MA_"));
        assertTrue(texts(dialog("RATE THE ROOM").getWindow().getDecorView()).contains("Cairo"));
        assertEquals(1, main.getTabHost().getCurrentTab());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Checking out also cancels the reminder, leaving no alarm scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void extendMovesTheEndUpToTheTwoHourCap() throws Exception {
        launch();
        book("ROOM-9012");
        long booked = end();
        click(R.id.imgEdit);
        Dialog extend = dialog("EXTEND BOOKING");
        TextView minutes = extend.findViewById(R.id.tvMinuteValue);
        // The extend dialog starts at 15 and caps at 60. Four 15-minute steps reach 60 and disable
        // plus, and one minus leaves 45, which is 2,700,000 ms added to the end.
        assertEquals("15", minutes.getText().toString());
        for (int i = 0; i < 4; i++) {
            extend.findViewById(R.id.btnPlus).performClick();
        }
        assertEquals("60", minutes.getText().toString());
        assertFalse(extend.findViewById(R.id.btnPlus).isEnabled());
        extend.findViewById(R.id.btnMinus).performClick();
        extend.findViewById(R.id.btnReserve).performClick();
        waitFor(() -> end() == booked + 45 * 60000);
        settle();
        // The 60 minutes booked plus the 45 extended show as 105.
        assertEquals("105", shown(R.id.tvMinute));
        assertEquals(end() - 5 * 60000, alarm());
        // A probe booking just after the old end is refused with MA_230, so the server holds the
        // extended booking over that span.
        assertEquals("MA_230", RestServer.checkIn(9012, CommonUtils.extendEndTime(new Date(booked), 1),
                CommonUtils.extendEndTime(new Date(booked), 5)));
        assertTrue(myCheckIn().findViewById(R.id.imgEdit).isEnabled());

        click(R.id.imgEdit);
        // The second extension keeps its default of 15 minutes, bringing the total to 60 + 45 + 15
        // = 120, the two-hour cap.
        dialog("EXTEND BOOKING").findViewById(R.id.btnReserve).performClick();
        waitFor(() -> end() == booked + 60 * 60000);
        settle();
        // At the cap the edit icon is dimmed to half alpha, and a further click opens no dialog;
        // the latest dialog is the one already closed.
        assertEquals(0.5f, myCheckIn().findViewById(R.id.imgEdit).getAlpha(), 0);
        click(R.id.imgEdit);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkOutAndExtendFailuresAreReported() throws Exception {
        launch();
        book("ROOM-9012");
        // Under id 777, which the stub server does not know, both check-out and extension fail
        // while the local check-in stays.
        change(777, checkIn().getEnd_time());
        click(R.id.imgDelete);
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();
        assertEquals(777, checkIn().getCheckin_id());

        click(R.id.imgEdit);
        dialog("EXTEND BOOKING").findViewById(R.id.btnReserve).performClick();
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();

        // An unreadable reply to the check-out is also shown as a failed request.
        serverAnswers("{}");
        click(R.id.imgDelete);
        dialog("The request failed.").findViewById(R.id.btnOK).performClick();
        serverAnswers(null);

        // Offline, the no-network banner shows and the check-in is kept.
        offline();
        click(R.id.imgDelete);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoInternet).getVisibility());
        assertEquals(777, checkIn().getCheckin_id());
    }

    @Test
    public void shareOffersTheInvitationWithTheMeetingLink() throws Exception {
        // A text/plain share target is registered, so that the chooser carries a plain-text
        // LabeledIntent beside the mail text, as the assertions below read it.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.whatsapp";
        messenger.activityInfo.name = "com.whatsapp.Share";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        launch();
        book("ROOM-9012");
        click(R.id.imgShare);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail text is a Spanned whose link span holds the meeting URL; the plain intent has
        // the same link written out at the end of its text.
        Spanned mail = (Spanned) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.toString().contains("You are invited for a meeting at Cairo room, First Floor."));
        assertTrue(mail.toString().contains("Meeting time: "));
        assertEquals(Constants.MEETINGLINK + "ROOM-9012", mail.getSpans(0, mail.length(), URLSpan.class)[0].getURL());
        LabeledIntent plain = (LabeledIntent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        String text = plain.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Cairo room, First Floor.\nMeeting time: "));
        assertTrue(text.endsWith(Constants.MEETINGLINK + "ROOM-9012"));
    }

    @Test
    public void reminderShowsTheBannerInFrontAndANotificationBehind() throws Exception {
        launch();
        book("ROOM-9012");
        View banner = main.findViewById(R.id.rlExtendMessage);
        // The receiver is called directly, as the alarm would call it, while the main activity is
        // in front.
        new AlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) main.findViewById(R.id.tvExtendMessage)).getText().toString().startsWith("Cairo "));
        // Swiping the banner sideways dismisses it, which hides it.
        swipe(banner);
        waitFor(() -> banner.getVisibility() == View.GONE);

        new AlarmReceiver().onReceive(app, new Intent());
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        tab(1);
        // Tapping the banner from the scan tab opens the extend dialog and switches to the
        // check-in tab.
        banner.performClick();
        dialog("EXTEND BOOKING");
        assertEquals(2, main.getTabHost().getCurrentTab());

        // While paused, the app posts a notification instead of the banner, and its text is
        // upper-cased.
        controller.pause();
        new AlarmReceiver().onReceive(app, new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("CAIRO "));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        tab(1);
        // Delivering the notification's saved intent as a new intent reproduces a tap on it.
        controller.newIntent(tap).resume();
        dialog("EXTEND BOOKING");
        assertEquals(2, main.getTabHost().getCurrentTab());

        // If the booking has ended by the time the notification is tapped, the rating dialog opens
        // and the scan tab is shown instead.
        change(checkIn().getCheckin_id(), CommonUtils.getEndTime(-1));
        controller.pause().newIntent(tap);
        assertTrue(texts(dialog("RATE THE ROOM").getWindow().getDecorView()).contains("Cairo"));
        assertEquals(1, main.getTabHost().getCurrentTab());
    }

    /**
     * A finger drags the view sideways past most of its width.
     */
    private void swipe(View view) throws Exception {
        long time = SystemClock.uptimeMillis();
        int width = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger moves in 40 px steps, 100 ms apart, up to the view's width, so the dismissal
        // rests on the distance dragged.
        for (int x = 40; x < width; x += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 100, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // The up lands at the full width, so deltaX is the width minus 10, more than half the
        // width for any width over 20.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, width, 10, 0));
        settle();
    }
}
