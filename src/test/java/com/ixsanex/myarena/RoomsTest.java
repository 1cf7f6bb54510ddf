/*
 * Drives the whole app through Host: it launches from the splash, syncs rooms from RestServer and
 * inspects the available-rooms tab as a list, a floor map and a details panel. Bookings are seeded
 * on RestServer before launch, and DBHelper is read directly to see what the sync stored. Helpers
 * read views as newline-joined text, compare backgrounds by the resource they were created from,
 * and build multi-touch events for a pinch. Meeting links arrive as ACTION_VIEW intents passed to
 * open.
 */
package com.ixsanex.myarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.ui.AvailableRoomSActivity;
import com.ixsanex.myarena.ui.SplashActivity;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.utils.floorview.TileView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.RestServer;

/**
 * Start, buildings, room sync, room list, floor map and meeting link.
 */
public class RoomsTest extends Host {
    /**
     * The tab activity is looked up by its AVAILABLEROOMS title, so this works only after launch
     * or open has set main.
     */
    private AvailableRoomSActivity rooms() {
        return (AvailableRoomSActivity) main.getLocalActivityManager().getActivity(main.getString(R.string.AVAILABLEROOMS));
    }

    /**
     * Settling first lets pending adapter updates run, so the text reflects the latest data, with
     * each visible TextView on its own line.
     */
    private String list() throws Exception {
        settle();
        return texts(rooms().findViewById(R.id.recyclerView));
    }

    private void click(int id) throws Exception {
        rooms().findViewById(id).performClick();
        settle();
    }

    /**
     * This reads the stored row, not what the screen shows.
     */
    private RoomModel room(int id) {
        return DBHelper.getInstance(app).getRoom(id);
    }

    /**
     * The texts of the room details panel on the map.
     */
    private String details() {
        // List rows also use the rlRoomList id, so the search starts from rlMapView to reach the
        // map's details panel.
        return texts(rooms().findViewById(R.id.rlMapView).findViewById(R.id.rlRoomList));
    }

    /**
     * The middle of the room's marker lies inside the visible part of the map.
     */
    private void assertMarkerShown(int roomId) {
        TileView map = rooms().getTileView();
        View marker = map.findViewWithTag(roomId);
        // The marker's centre in map coordinates minus the scroll gives its place on screen. For
        // example, a marker spanning 300 to 340 with scrollX 250 sits at x 70, inside a 360-wide
        // map.
        int x = (marker.getLeft() + marker.getRight()) / 2 - map.getScrollX();
        int y = (marker.getTop() + marker.getBottom()) / 2 - map.getScrollY();
        assertTrue(x >= 0 && x <= map.getWidth() && y >= 0 && y <= map.getHeight());
    }

    private static int art(View view) {
        // Backgrounds are compared by the resource they were inflated from, which tells
        // greenborder from greenrect and redborder from redrect.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsSplashThenScanTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is consumed during the splash, and after 900 ms the splash is still open; launch
        // then idles a full second to get past it.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        launch();
        TabWidget tabs = main.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        // Tab 1 is current after launch, its title is white and the unselected title is
        // unselectwhite.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals(app.getResources().getColor(R.color.white),
                ((TextView) tabs.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.unselectwhite),
                ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("Crittercism").isEmpty());
    }

    @Test
    public void buildingsAreStoredAndTheNearerOneIsPreselected() throws Exception {
        launch();
        // With the device placed here, opening the tab preselects Tower B at position 1 and sets
        // SELECTEDBUILDINGID to 2.
        locate(49.5763, 10.9148);
        tab(0);
        settle();
        Spinner spinner = rooms().findViewById(R.id.spinnerBuildingSelector);
        assertEquals("Tower A", spinner.getItemAtPosition(0));
        assertEquals("Tower B", spinner.getSelectedItem());
        assertEquals(2, Constants.SELECTEDBUILDINGID);

        // From the new place the first spinner entry becomes the preselection.
        locate(49.60, 10.95);
        rooms().setBuildingSelector(true);
        assertEquals(0, spinner.getSelectedItemPosition());

        // Once building 2 is removed from the table, the same place can only select Tower A.
        DBHelper.getInstance(app).getWritableDatabase().delete(DBHelper.BUILDING_TABLE, DBHelper.BUILDING_ID + " = 2", null);
        locate(49.5763, 10.9148);
        rooms().setBuildingSelector(true);
        assertEquals("Tower A", spinner.getSelectedItem());

        DBHelper.getInstance(app).getWritableDatabase().delete(DBHelper.BUILDING_TABLE, null, null);
        // With the building table empty, the spinner is still filled, with Pitch II second.
        rooms().setBuildingSelector(false);
        assertEquals("Pitch II", spinner.getItemAtPosition(1));
    }

    @Test
    public void roomSyncMarksBookedRoomsBusyAndOfflineRefreshKeepsData() throws Exception {
        // A booking that started a minute ago and ends in 30 minutes makes room 9003 busy now,
        // with "30" left.
        RestServer.checkIn(9003, CommonUtils.getEndTime(-1), CommonUtils.getEndTime(30));
        // A later booking of the same room must not make it look free now.
        RestServer.checkIn(9003, CommonUtils.getEndTime(60), CommonUtils.getEndTime(90));
        launch();
        assertTrue(room(9003).isNotAvailable());
        assertEquals("30", room(9003).getTimeLeft());
        assertFalse(room(9001).isNotAvailable());

        tab(0);
        SwipeRefreshLayout swipe = rooms().findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the field, so a refresh runs without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // This booking exists only on the server until the refresh syncs it into room 9004.
        RestServer.checkIn(9004, CommonUtils.getEndTime(-1), CommonUtils.getEndTime(45));
        refresh.onRefresh();
        waitFor(() -> room(9004).isNotAvailable());
        // A busy row shows name, seats, "left" and the remaining minutes with an m.
        assertTrue(list().contains("Crimson\n8\nleft\n45m"));

        // Offline, the refresh just stops the spinner and the 32 stored rooms stay in place.
        offline();
        swipe.setRefreshing(true);
        refresh.onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals(32, DBHelper.getInstance(app).getAllRooms(10, 0).size());
    }

    @Test
    public void roomListShowsFreeRoomsFirstByFloorAndCapacity() throws Exception {
        RestServer.checkIn(9003, CommonUtils.getEndTime(-1), CommonUtils.getEndTime(30));
        launch();
        tab(0);
        String shown = list();
        // The list opens with the free count and label followed by free rooms with their seats,
        // and ends with the single occupied room and its 30 minutes left.
        assertTrue(shown, shown.startsWith("7\nAVAILABLE\nAmber\n2\n"));
        assertTrue(shown, shown.endsWith("1\nOCCUPIED\nCoral\n6\nleft\n30m\n"));
        RecyclerView recycler = rooms().findViewById(R.id.recyclerView);
        // The row at child index 7 must show its name in red_room.
        TextView busy = recycler.getChildAt(7).findViewById(R.id.tvRoomName);
        assertEquals(app.getResources().getColor(R.color.red_room), busy.getCurrentTextColor());

        // The first-floor filter leaves ten free rooms, led by Oslo.
        click(R.id.llFirstFloor);
        assertTrue(list().startsWith("10\nAVAILABLE\nOslo\n"));
        // llAny clears the floor filter before the ll5Filter filter is applied, which leaves six
        // rooms.
        click(R.id.llAny);
        click(R.id.ll5Filter);
        assertEquals("6\nAVAILABLE\nQuito\n6\nCairo\n8\nTokyo\n12\nPorto\n6\nRiga\n8\nSeoul\n12\n", list());

        ((Spinner) rooms().findViewById(R.id.spinnerBuildingSelector)).setSelection(1);
        // Selecting the second building lists its four rooms and hides the ground and second floor
        // buttons.
        assertEquals("4\nAVAILABLE\nCedar\n6\nMaple\n8\nOak\n12\nWillow\n6\n", list());
        assertEquals(View.INVISIBLE, rooms().findViewById(R.id.llGroundFloor).getVisibility());
        assertEquals(View.INVISIBLE, rooms().findViewById(R.id.llSecondFloor).getVisibility());
    }

    @Test
    public void floorMapShowsMarkersLabelsAndDetails() throws Exception {
        RestServer.checkIn(9003, CommonUtils.getEndTime(-1), CommonUtils.getEndTime(30));
        launch();
        tab(0);
        settle();
        click(R.id.llMaporList);
        assertEquals(View.VISIBLE, rooms().findViewById(R.id.rlMapView).getVisibility());
        TileView map = rooms().getTileView();
        // Map markers carry their room id as the tag.
        ViewGroup free = map.findViewWithTag(9001);
        ViewGroup busy = map.findViewWithTag(9003);
        assertEquals(R.drawable.greenborder, art(free));
        assertEquals(R.drawable.redborder, art(busy));
        // At the starting scale a marker's first child is hidden; the pinch below must push the
        // scale above 0.5 to show it along with the seat label.
        assertEquals(View.GONE, free.getChildAt(0).getVisibility());

        pinch(map);
        assertTrue(map.getScale() > 0.5);
        assertEquals(View.VISIBLE, free.getChildAt(0).getVisibility());
        assertEquals("2 seats", ((TextView) free.getChildAt(1)).getText().toString());

        // The first click selects the busy marker and shows its details; the second click
        // deselects it and hides the panel.
        busy.performClick();
        settle();
        assertEquals(R.drawable.redrect, art(busy));
        assertTrue(details().contains("Coral"));
        busy.performClick();
        settle();
        assertEquals(R.drawable.redborder, art(busy));
        assertEquals(View.GONE, rooms().findViewById(R.id.rlMapView).findViewById(R.id.rlRoomList).getVisibility());

        click(R.id.llMaporList);
        RecyclerView recycler = rooms().findViewById(R.id.recyclerView);
        // Clicking the row at child index 4 switches to the map with Lime (9006) selected as
        // greenrect; clicking that marker clears the selection again.
        recycler.getChildAt(4).findViewById(R.id.rlRoomList).performClick();
        settle();
        assertEquals(View.VISIBLE, rooms().findViewById(R.id.rlMapView).getVisibility());
        assertTrue(details().contains("Lime"));
        assertEquals(R.drawable.greenrect, art(map.findViewWithTag(9006)));
        map.findViewWithTag(9006).performClick();
        settle();
        assertEquals(R.drawable.greenborder, art(map.findViewWithTag(9006)));
        assertEquals(View.GONE, rooms().findViewById(R.id.rlMapView).findViewById(R.id.rlRoomList).getVisibility());
    }

    /**
     * Two fingers spread apart on the view.
     */
    private void pinch(View view) throws Exception {
        // Finger 0 stays at x 0 while finger 1 starts at x 100 and moves right 400 px every 20 ms
        // up to x 7900, before both lift.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, 1, 100, y));
        // The second finger's index 1 goes into the pointer-index bits of ACTION_POINTER_DOWN; the
        // same is done for ACTION_POINTER_UP.
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, y));
        for (int spread = 200; spread <= 8000; spread += 400) {
            view.dispatchTouchEvent(touch(time += 20, MotionEvent.ACTION_MOVE, 2, 100 + spread, y));
        }
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 8100, y));
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_UP, 1, 100, y));
        settle();
    }

    /**
     * Pointer i gets id i; pointer 0 is always at x 0, so x only places the second finger, and all
     * pointers share y.
     */
    private static MotionEvent touch(long time, int action, int pointers, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 0 : x;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are the same, and meta state, button state, device, edge flags,
        // source and flags are all 0 with precision 1.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void meetingLinkOpensTheRoomOnTheMapOnceItIsStored() throws Exception {
        // The link is opened before any sync, so the test waits until the room is stored and its
        // details panel appears.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MEETINGLINK + "ROOM-9012")));
        assertEquals(0, main.getTabHost().getCurrentTab());
        waitFor(() -> rooms().findViewById(R.id.rlMapView).findViewById(R.id.rlRoomList).getVisibility() == View.VISIBLE);
        settle();
        assertTrue(details().contains("Cairo"));
        assertMarkerShown(9012);
        assertEquals(View.VISIBLE, rooms().findViewById(R.id.rlMapView).getVisibility());
        // The first activity is paused and stopped before the next link opens a new one.
        controller.pause().stop();

        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MEETINGLINK + "ROOM-9030")));
        settle();
        // Room 9030 belongs to building 2, so opening it switches the selected building and marks
        // the first-floor label white.
        assertEquals(2, Constants.SELECTEDBUILDINGID);
        assertTrue(details().contains("Maple"));
        assertMarkerShown(9030);
        assertEquals(app.getResources().getColor(R.color.white),
                ((TextView) rooms().findViewById(R.id.tvFirstFloor)).getCurrentTextColor());
        controller.pause().stop();

        // After a sync, a code that no room has opens the map without details.
        launch();
        tab(0);
        settle();
        controller.pause().stop();
        // No room has code 4242, so the map tab opens with the details panel hidden.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MEETINGLINK + "ROOM-4242")));
        settle();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertEquals(View.VISIBLE, rooms().findViewById(R.id.rlMapView).getVisibility());
        assertEquals(View.GONE, rooms().findViewById(R.id.rlMapView).findViewById(R.id.rlRoomList).getVisibility());
    }
}
