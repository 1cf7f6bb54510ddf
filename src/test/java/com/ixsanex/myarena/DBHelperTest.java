/*
 * Runs DBHelper against the database of each test's fresh application. Rooms are written through
 * one helper and compared as joined strings of all their fields, so a column read from the wrong
 * position shows up. The tests cover filtered room queries, the difference between insert and
 * update, QR lookup, check-in rows with delete by id, and building rows with their lookup.
 */
package com.ixsanex.myarena;

import static org.junit.Assert.*;

import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void setUp() {
        // The static instance is cleared first, so getInstance is built on this test's application
        // instead of finding one left from an earlier test.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every field is derived from the floor, so rooms on different floors differ in each column.
     * For floor 3 that gives name N3, 23 seats, availability A3, time T3 and code Q3.
     */
    private RoomModel insert(int id, int floor, int building, boolean tv, boolean busy, boolean board) {
        RoomModel r = new RoomModel();
        r.setRoom_id(id);
        r.setFloornumber(floor);
        r.setBuildingID(building);
        r.setRoom_name("N" + floor);
        r.setSeat_count(floor + 20);
        r.setTv_avail(tv);
        r.setIsNotAvailable(busy);
        r.setAvailability("A" + floor);
        r.setWhiteboard_avail(board);
        r.setTimeLeft("T" + floor);
        r.setQrCode("Q" + floor);
        db.insertROOM(r, floor, building);
        return r;
    }

    /**
     * All eleven fields are joined in one fixed order, so a single assertEquals compares a whole
     * row and its message shows which column differs.
     */
    private static String row(RoomModel r) {
        return r.getRoom_id() + "," + r.getFloornumber() + "," + r.getRoom_name() + "," + r.getSeat_count() + ","
                + r.isTv_avail() + "," + r.isNotAvailable() + "," + r.getAvailability() + "," + r.getWhiteboard_avail()
                + "," + r.getTimeLeft() + "," + r.getBuildingID() + "," + r.getQrCode();
    }

    @Test
    public void roomsReadEveryColumnFromItsPosition() {
        // Each flag column gets its own pattern over the two rows, so reading a swapped flag fails.
        RoomModel a = insert(1, 3, 4, true, false, true), b = insert(2, 5, 6, false, true, true);
        assertEquals(row(a), row(db.getRoom(1)));
        assertEquals(row(b), row(db.getRoom(2)));
        // Floor 10 disables filtering, so both rooms come back even though neither is in building
        // 0.
        var all = db.getAllRooms(10, 0);
        assertEquals(2, all.size());
        for (RoomModel r : all) {
            // The order of getAllRooms is not asserted, so each result is matched to its expected
            // room by id.
            assertEquals(row(r.getRoom_id() == 1 ? a : b), row(r));
        }
    }

    @Test
    public void getAllRoomsFiltersByFloorAndBuildingUnlessFloorIs10() {
        insert(1, 2, 7, true, false, true);
        insert(2, 2, 8, true, false, true);
        insert(3, 4, 7, true, false, true);
        // Only room 1 has both floor 2 and building 7; room 2 differs in building and room 3 in
        // floor.
        var found = db.getAllRooms(2, 7);
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getRoom_id());
        // With floor 10 all three rooms return, including room 2 in building 8, so the building
        // argument is ignored too.
        assertEquals(3, db.getAllRooms(10, 7).size());
    }

    @Test
    public void insertKeepsStoredRoomAndUpdateRewritesAllButBuildingAndQr() {
        RoomModel a = insert(1, 3, 4, true, false, true);
        // Inserting the same id a second time leaves the stored row as it was, which the next
        // assertion checks.
        RoomModel changed = insert(1, 6, 9, false, true, false);
        assertEquals(row(a), row(db.getRoom(1)));
        // One row changes; building and QR keep their stored values 4 and Q3, so the expected
        // model takes those two before comparing.
        assertEquals(1, db.updateRoom(changed, 6));
        changed.setBuildingID(a.getBuildingID());
        changed.setQrCode(a.getQrCode());
        assertEquals(row(changed), row(db.getRoom(1)));
        // A fresh model has id 0, which matches no row, so nothing is updated.
        assertEquals(0, db.updateRoom(new RoomModel(), 6));
    }

    @Test
    public void qrLookupGivesRoomFloorAndBuildingOrAnEmptyModel() {
        insert(1, 3, 4, true, true, true);
        insert(2, 5, 6, true, true, true);
        // Q5 is the code the insert helper gave the floor 5 room, which is room 2 in building 6.
        var r = db.getRoomWithQR("Q5");
        assertEquals("2 5 6", r.getRoom_id() + " " + r.getFloornumber() + " " + r.getBuildingID());
        // An unknown code gives a non-null model whose id stays 0, not null.
        assertEquals(0, db.getRoomWithQR("Q9").getRoom_id());
    }

    @Test
    public void checkInsReadByPositionNullWhenEmptyAndDeletedById() {
        // With no check-in rows stored, getCheckIns gives null rather than an empty model.
        assertNull(db.getCheckIns());
        CheckInModel c = new CheckInModel();
        c.setCheckin_id(11);
        c.setRoom_id(22);
        c.setStart_time("S");
        c.setEnd_time("E");
        c.setNotificationid(33);
        c.setMeeting_link("L");
        db.insertCHEKINROOM(c);
        var r = db.getCheckIns();
        assertEquals("11 22 S E 33 L", r.getCheckin_id() + " " + r.getRoom_id() + " " + r.getStart_time() + " "
                + r.getEnd_time() + " " + r.getNotificationid() + " " + r.getMeeting_link());
        // Delete matches on checkin_id only, so id 12 removes nothing and row 11 remains.
        c.setCheckin_id(12);
        db.deleteCheckIn(c);
        assertEquals(11, db.getCheckIns().getCheckin_id());
        c.setCheckin_id(11);
        db.deleteCheckIn(c);
        assertNull(db.getCheckIns());
    }

    @Test
    public void buildingsReadByPositionAnd101MeansAnyStored() {
        // With no building stored, 101 finds nothing.
        assertFalse(db.getBuilding(101));
        Buildings b = new Buildings();
        b.setBuildingID(4);
        b.setBuildingName("N");
        b.setLatitude(12.5);
        b.setLongitude(77.25);
        db.insertBuildings(b);
        var r = db.getAllBuildings().get(0);
        assertEquals("4 N 12.5 77.25", r.getBuildingID() + " " + r.getBuildingName() + " " + r.getLatitude() + " " + r.getLongitude());
        // Once building 4 is stored, 101 answers true along with 4 itself, while 5 stays false.
        assertTrue(db.getBuilding(101));
        assertTrue(db.getBuilding(4));
        assertFalse(db.getBuilding(5));

        b.setBuildingName("M");
        // Inserting the same id again replaces the row: the count stays 1 and the new name M is
        // read back.
        db.insertBuildings(b);
        assertEquals(1, db.getAllBuildings().size());
        assertEquals("M", db.getAllBuildings().get(0).getBuildingName());
    }
}
