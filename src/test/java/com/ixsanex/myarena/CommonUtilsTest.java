/*
 * Checks the CommonUtils time helpers: minutes left rounded up, and a raw remainder that goes
 * negative once the end has passed. It also checks extension minutes inside a booking window,
 * strict parsing of full date-time strings, and whether the clock falls inside a booking.
 */
package com.ixsanex.myarena;

import static com.ixsanex.myarena.utils.common.CommonUtils.*;
import static org.junit.Assert.*;

import android.os.SystemClock;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void timeLeftCountsAStartedMinuteAsOne() {
        // getEndTime(60) is parsed back with getDate, so this round trip through the string form
        // must still give exactly 60 minutes.
        assertEquals("60", getTimeLeft(getDate(getEndTime(60))));
        long now = System.currentTimeMillis();
        // 70000 ms is one full minute plus 10 s, and the started second minute counts as a whole
        // one, so the text is "2".
        assertEquals("2", getTimeLeft(new Date(now + 70000)));
        Date passed = new Date(now - 30000);
        // A booking that ended 30 s ago reads "0" as text, while the long form keeps the negative
        // remainder.
        assertEquals("0", getTimeLeft(passed));
        assertTrue(getTimeLeftinLong(passed) < 0);
    }

    @Test
    public void extendingAddsMinutesWithinA120MinuteBooking() {
        Date start = getDate("2024-01-15 13:00:00");
        assertEquals("2024-01-15 13:45:00", extendEndTime(start, 45));
        // Start 13:00 and end 14:00 leave 60 minutes to extend, but a 13:00 to 15:00 span already
        // fills the 120 minutes, so it gives 0.
        assertEquals(60, getExtendTime(start, getDate("2024-01-15 14:00:00")));
        assertEquals(0, getExtendTime(start, getDate("2024-01-15 15:00:00")));
        // A string without seconds does not match the expected pattern, so getDate gives null
        // rather than a partial date.
        assertNull(getDate("2024-01-15 13:00"));
    }

    // Instrumented, CommonUtils reads Robolectric's clock, so "now" is exact.
    @Test
    @Config(instrumentedPackages = "com.ixsanex.myarena.utils.common")
    public void bookingIncludesItsStartAndExcludesItsEnd() {
        long now = 1_700_000_000_000L;
        SystemClock.setCurrentTimeMillis(now);
        // The start instant counts as inside, the end instant counts as outside, and a start 1 ms
        // ahead is not yet inside.
        assertTrue(isDateBetweenCurrentDate(new Date(now), new Date(now + 60000)));
        assertFalse(isDateBetweenCurrentDate(new Date(now - 60000), new Date(now)));
        assertFalse(isDateBetweenCurrentDate(new Date(now + 1), new Date(now + 60000)));
    }
}
