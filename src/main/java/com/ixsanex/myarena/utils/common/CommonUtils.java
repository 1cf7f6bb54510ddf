package com.ixsanex.myarena.utils.common;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.ixsanex.myarena.AlarmReceiver;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.ui.MainTabAcivity;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Meeting times travel as text in DATE_FORMAT, in the device's time zone.
 */
public class CommonUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A booking, extensions included, lasts at most this many minutes.
     */
    private static final int MAX_BOOKING_MINUTES = 120;
    /**
     * The reminder comes this many minutes before a check-in ends.
     */
    private static final int REMINDER_MINUTES = 5;

    /**
     * Returns null when the text is not in DATE_FORMAT.
     */
    public static Date getDate(String time) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getStartTime() {
        return format(new Date(), DATE_FORMAT);
    }

    public static String getEndTime() {
        return format(new Date(), DATE_FORMAT);
    }

    public static String getEndTime(int minutes) {
        return extendEndTime(new Date(), minutes);
    }

    public static String extendEndTime(Date endTime, int minutes) {
        return format(new Date(endTime.getTime() + minutes * 60000L), DATE_FORMAT);
    }

    /**
     * Milliseconds from now until the given time, negative once it has passed.
     */
    public static long getTimeLeftinLong(Date endTime) {
        return endTime.getTime() - System.currentTimeMillis();
    }

    /**
     * Whole minutes left, a started minute counting as one.
     */
    public static String getTimeLeft(Date endTime) {
        return "" + (long) Math.ceil(getTimeLeftinLong(endTime) / 60000.0);
    }

    public static String getTimeString(Date time) {
        return format(time, "HH:mm");
    }

    public static String getDateTimeOfMeeting(String time) {
        return format(getDate(time), "dd MMM yyyy, HH:mm");
    }

    /**
     * Minutes that may still be added to a booking from startTime to endTime.
     */
    public static long getExtendTime(Date startTime, Date endTime) {
        return MAX_BOOKING_MINUTES - (endTime.getTime() - startTime.getTime()) / 60000;
    }

    /**
     * True from the start time up to, but not including, the end time.
     */
    public static boolean isDateBetweenCurrentDate(Date startTime, Date endTime) {
        long now = System.currentTimeMillis();
        return now >= startTime.getTime() && now < endTime.getTime();
    }

    private static PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the reminder for the check-in, replacing any earlier one.
     */
    public static void sceduleANotification(CheckInModel mCheckInModel, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = getDate(mCheckInModel.getEnd_time()).getTime() - REMINDER_MINUTES * 60000L;
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
    }

    public static void cancelANotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    /**
     * Posts a notification whose tap opens MainTabAcivity into the extend flow.
     */
    public static void sendNotification(String title, String message, Context context) {
        Intent intent = new Intent(context, MainTabAcivity.class);
        intent.putExtra(Constants.EXTEND, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    /**
     * Draws the view into a bitmap; null while the view has no size.
     */
    public static Bitmap takeScreenShot(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void logFlurryEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
