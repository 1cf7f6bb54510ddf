/*
 * Keeps the app's buildings, meeting rooms and check-ins in a local SQLite database and maps rows
 * to and from Buildings, RoomModel and CheckInModel objects. One shared instance comes from
 * getInstance. Each public method opens the database, runs its statement and closes the database
 * in a finally block, so no connection stays open between calls. Rows are read back by column
 * position, so every read depends on the column order set in onCreate. Exists lets a caller choose
 * between insertROOM and updateRoom, while insertBuildings turns a key clash into an update by
 * itself.
 */
package com.ixsanex.myarena.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DBHelper mInstance = null;

    // database name
    public static final String DATABASE_NAME = "myArena.db";

    // database version
    private static final int DATABASE_VERSION = 2;

    // For Meeting Room Table
    public static final String ROOM_TABLE_NAME = "MeetingRoom";
    /**
     * The same column name is also used in the CheckIn table, where it links a check-in to a room.
     */
    public static final String ROOM_ID = "room_id";
    public static final String FLOOR_ID = "floor_id";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_COUNT = "seat_count";
    public static final String ROOM_TV_AVAIL = "tv_avail";
    public static final String ROOM_AVAIL = "isavailable";
    public static final String ROOM_AVAILABILITY = "Availability";
    public static final String ROOM_WHITEBOARD_AVAIL = "whiteboard_avail";
    public static final String ROOM_TIMELEFT = "timeLeft";
    /**
     * Used in both the room table and the building table, where it is the primary key.
     */
    public static final String BUILDING_ID = "buildingID";
    public static final String QRCODE = "qrCode";

    // For CheckInTable
    public static final String CHECKIN_TABLE = "CheckIn";
    public static final String CHECKIN_ID = "checkin_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String NOTIFICATION_ID = "notificaton_id";
    public static final String MEETINGLINK = "meeting_link";

    public static final String BUILDING_TABLE = "BuildingDetails";
    private static final String BUILDING_NAME = "building_name";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";

    /**
     * The application context is stored rather than the caller's context, so the shared helper
     * does not keep an Activity alive.
     */
    public static DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a helper.
     */
    private DBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The column order in these statements is what the cursor indices in the read methods rely on.
     * For example, index 9 of a room row is buildingID and index 10 is qrCode. Adding or
     * reordering columns means changing those indices too.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String createRomm = "CREATE TABLE " + ROOM_TABLE_NAME + "(" + ROOM_ID + " INTEGER PRIMARY KEY,"
                + FLOOR_ID + " INTEGER," + ROOM_NAME + " TEXT," + ROOM_COUNT + " INTEGER," + ROOM_TV_AVAIL + " INTEGER, " + ROOM_AVAIL + " INTEGER," + ROOM_AVAILABILITY + " TEXT," + ROOM_WHITEBOARD_AVAIL + " INTEGER," + ROOM_TIMELEFT + " TEXT," + BUILDING_ID + " INTEGER," + QRCODE + " TEXT)";
        String CreateCheckIn = "CREATE TABLE " + CHECKIN_TABLE + "(" + CHECKIN_ID + " INTEGER PRIMARY KEY,"
                + ROOM_ID + " INTEGER," + START_TIME + " TEXT," + END_TIME + " TEXT," + NOTIFICATION_ID + " INTEGER," + MEETINGLINK + " TEXT)";
        String BuildingDetail = "CREATE TABLE " + BUILDING_TABLE + "(" + BUILDING_ID + " INTEGER PRIMARY KEY,"
                + BUILDING_NAME + " TEXT," + LATITUDE + " REAL," + LONGITUDE + " REAL)";

        db.execSQL(BuildingDetail);
        db.execSQL(createRomm);
        db.execSQL(CreateCheckIn);
    }

    /**
     * Every table is dropped and rebuilt whatever the old version was, so all stored rooms,
     * buildings and check-ins are lost when DATABASE_VERSION goes up.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ROOM_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CHECKIN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + BUILDING_TABLE);
        onCreate(db);
    }

    /*
        Perform insert/update/select/delete on CHECKINROOM table
     */
    public void insertCHEKINROOM(CheckInModel mCheckinModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(CHECKIN_ID, mCheckinModel.getCheckin_id());
            values.put(ROOM_ID, mCheckinModel.getRoom_id());
            values.put(NOTIFICATION_ID, mCheckinModel.getNotificationid());
            values.put(START_TIME, mCheckinModel.getStart_time());
            values.put(END_TIME, mCheckinModel.getEnd_time());
            values.put(MEETINGLINK, mCheckinModel.getMeeting_link());
            // SQLiteDatabase.insert returns -1 instead of throwing when the checkin id already
            // exists, and that result is ignored here, so the stored row is left unchanged.
            db.insert(CHECKIN_TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /*
      Update CHECKINROOM Table
    */
    public int updateCHEKINROOM(CheckInModel mCheckinModel) {
        int nRowsAffected = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(ROOM_ID, mCheckinModel.getRoom_id());
            values.put(NOTIFICATION_ID, mCheckinModel.getNotificationid());
            values.put(START_TIME, mCheckinModel.getStart_time());
            values.put(END_TIME, mCheckinModel.getEnd_time());
            values.put(MEETINGLINK, mCheckinModel.getMeeting_link());
            // Matches the row by checkin id, which is never rewritten itself. The result is the
            // number of rows changed, 0 when no stored check-in has that id.
            nRowsAffected = db.update(CHECKIN_TABLE, values, CHECKIN_ID + " = ?",
                    new String[]{String.valueOf(mCheckinModel.getCheckin_id())});
        } finally {
            db.close();
        }
        return nRowsAffected;
    }

    /*
        Get CHECKIN Details
    */
    public CheckInModel getCheckIns() {
        // Stays null when the table has no rows, which callers such as the alarm receiver use to
        // mean there is no active check-in.
        CheckInModel mCheckInModel = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "SELECT * FROM " + CHECKIN_TABLE;
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // A new model is built for each row and replaces the previous one, so with
                    // several rows the last row of the cursor is the one returned.
                    mCheckInModel = new CheckInModel();
                    // Indices follow the CheckIn column order: 0 id, 1 room, 2 start, 3 end, 4
                    // notification id, 5 meeting link.
                    mCheckInModel.setCheckin_id(cursor.getInt(0));
                    mCheckInModel.setRoom_id(cursor.getInt(1));
                    mCheckInModel.setStart_time(cursor.getString(2));
                    mCheckInModel.setEnd_time(cursor.getString(3));
                    mCheckInModel.setNotificationid(cursor.getInt(4));
                    mCheckInModel.setMeeting_link(cursor.getString(5));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return mCheckInModel;
    }

    /*
        delete CHECKIN Details
     */
    public void deleteCheckIn(CheckInModel mCheckInModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only the checkin id of the model is used to pick the row. Its other fields are
            // ignored.
            db.delete(CHECKIN_TABLE, CHECKIN_ID + " = ?", new String[]{String.valueOf(mCheckInModel.getCheckin_id())});
        } finally {
            db.close();
        }
    }

    /*
        Perform insert/update/select on Rooms Table
     */
    public void insertROOM(RoomModel mRoomModel, int FloorID ,int buildingID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(ROOM_ID, mRoomModel.getRoom_id());
            // Floor and building come from the parameters, not from the model, so the stored
            // values are whatever the caller passes.
            values.put(FLOOR_ID, FloorID);
            values.put(ROOM_NAME, mRoomModel.getRoom_name());
            values.put(ROOM_COUNT, mRoomModel.getSeat_count());
            // Boolean flags are stored as 1 or 0 because SQLite has no boolean column type.
            if (mRoomModel.isTv_avail())
                values.put(ROOM_TV_AVAIL, 1);
            else
                values.put(ROOM_TV_AVAIL, 0);

            // The isavailable column holds the negated flag: 1 means the room is not available.
            if (mRoomModel.isNotAvailable())
                values.put(ROOM_AVAIL, 1);
            else
                values.put(ROOM_AVAIL, 0);


            values.put(ROOM_AVAILABILITY, mRoomModel.getAvailability());
            if (mRoomModel.getWhiteboard_avail())
                values.put(ROOM_WHITEBOARD_AVAIL, 1);
            else
                values.put(ROOM_WHITEBOARD_AVAIL, 0);

            values.put(ROOM_TIMELEFT, mRoomModel.getTimeLeft());
            values.put(BUILDING_ID , buildingID);
            values.put(QRCODE , mRoomModel.getQrCode());

            // A duplicate room id makes insert return -1 without throwing, so the existing row is
            // kept. Callers can check Exists and use updateRoom to change it.
            db.insert(ROOM_TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }

    /*
        Get ROOM Infromation
     */
    public RoomModel getRoom(int RoomID) {
        // A fresh model is returned even when no row matches, so the result is never null. In that
        // case it only carries the defaults of RoomModel.
        RoomModel mRoomModel = new RoomModel();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is an int, so concatenating it into the SQL cannot change the shape of the
            // query.
            String sql = "SELECT * FROM " + ROOM_TABLE_NAME + " WHERE " + ROOM_ID + "=" + RoomID;
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    mRoomModel.setRoom_id(cursor.getInt(0));
                    mRoomModel.setFloornumber(cursor.getInt(1));
                    mRoomModel.setRoom_name(cursor.getString(2));
                    mRoomModel.setSeat_count(cursor.getInt(3));

                    // Only a stored 1 gives true. Any other value, including 0, gives false,
                    // matching how insertROOM writes the flags.
                    if (cursor.getInt(4) == 1)
                        mRoomModel.setTv_avail(true);
                    else
                        mRoomModel.setTv_avail(false);

                    if (cursor.getInt(5) == 1)
                        mRoomModel.setIsNotAvailable(true);
                    else
                        mRoomModel.setIsNotAvailable(false);

                    mRoomModel.setAvailability(cursor.getString(6));

                    if (cursor.getInt(7) == 1)
                        mRoomModel.setWhiteboard_avail(true);
                    else
                        mRoomModel.setWhiteboard_avail(false);

                    mRoomModel.setTimeLeft(cursor.getString(8));
                    mRoomModel.setBuildingID(cursor.getInt(9));
                    mRoomModel.setQrCode(cursor.getString(10));
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return mRoomModel;
    }

    /*
        Get room id, floor and building of the room with the given QR code
     */
    public RoomModel getRoomWithQR(String qrCode) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        RoomModel roomModel = new RoomModel();

        try {
            // The QR code is passed as a bound argument rather than concatenated, so its text is
            // never parsed as SQL.
            cursor = db.query(ROOM_TABLE_NAME,
                    null,
                    QRCODE + " = ?",
                    new String[]{qrCode},
                    null,
                    null,
                    null);
            // If several rooms share the code, only the first row of the cursor is used. With no
            // match, an empty model is returned.
            if (cursor.moveToFirst()) {
                roomModel.setRoom_id(cursor.getInt(0));
                roomModel.setFloornumber(cursor.getInt(1));
                roomModel.setBuildingID(cursor.getInt(9));
            }
        }
        catch (Exception e){
            // Any query failure is printed and swallowed, and the caller gets the empty model,
            // just as when the code is not found.
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return roomModel;
    }

    /*
        Get All ROOM Inforamtion
     */
    public ArrayList<RoomModel> getAllRooms(int FloorId,int buildingID) {
        ArrayList<RoomModel> RoomList = new ArrayList<RoomModel>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "";
            // floor id 10 selects the rooms of every floor and building
            if (FloorId == 10) {
                sql = "SELECT * FROM " + ROOM_TABLE_NAME;
            } else {
                // With any other floor id, both floor and building must match. For example,
                // getAllRooms(2, 3) returns only floor 2 rooms of building 3, while
                // getAllRooms(10, 3) returns every stored room, including those of other
                // buildings.
                sql = "SELECT * FROM " + ROOM_TABLE_NAME + " WHERE " + FLOOR_ID + "=" + FloorId + " AND " + BUILDING_ID + "=" +buildingID ;
            }
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    // A separate model per row, unlike getRoom, so each list entry keeps its own
                    // values. An empty list is returned when nothing matches.
                    RoomModel mRoomModel = new RoomModel();
                    mRoomModel.setRoom_id(cursor.getInt(0));
                    mRoomModel.setFloornumber(cursor.getInt(1));
                    mRoomModel.setRoom_name(cursor.getString(2));
                    mRoomModel.setSeat_count(cursor.getInt(3));

                    if (cursor.getInt(4) == 1)
                        mRoomModel.setTv_avail(true);
                    else
                        mRoomModel.setTv_avail(false);

                    if (cursor.getInt(5) == 1)
                        mRoomModel.setIsNotAvailable(true);
                    else
                        mRoomModel.setIsNotAvailable(false);

                    mRoomModel.setAvailability(cursor.getString(6));

                    if (cursor.getInt(7) == 1)
                        mRoomModel.setWhiteboard_avail(true);
                    else
                        mRoomModel.setWhiteboard_avail(false);

                    mRoomModel.setTimeLeft(cursor.getString(8));
                    mRoomModel.setBuildingID(cursor.getInt(9));
                    mRoomModel.setQrCode(cursor.getString(10));
                    RoomList.add(mRoomModel);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return RoomList;
    }
/*
    Update ROOM Info
 */

    public int updateRoom(RoomModel mRoomModel, int FloorId) {
        int nRowsAffected = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(FLOOR_ID, FloorId);
            values.put(ROOM_NAME, mRoomModel.getRoom_name());
            values.put(ROOM_COUNT, mRoomModel.getSeat_count());


            /////////////Update field Availability////
            if (mRoomModel.isNotAvailable())
                values.put(ROOM_AVAIL, 1);
            else
                values.put(ROOM_AVAIL, 0);

            if (mRoomModel.isTv_avail())
                values.put(ROOM_TV_AVAIL, 1);
            else
                values.put(ROOM_TV_AVAIL, 0);

            values.put(ROOM_AVAILABILITY, mRoomModel.getAvailability());
            if (mRoomModel.getWhiteboard_avail())
                values.put(ROOM_WHITEBOARD_AVAIL, 1);
            else
                values.put(ROOM_WHITEBOARD_AVAIL, 0);

            values.put(ROOM_TIMELEFT, mRoomModel.getTimeLeft());

            // Returns the number of rows updated, 0 when no room has that id.
            nRowsAffected = db.update(ROOM_TABLE_NAME, values, ROOM_ID + " = ?",
                    new String[]{String.valueOf(mRoomModel.getRoom_id())});
        } finally {
            db.close();
        }
        return nRowsAffected;
    }

    /*
        Check for if Room is there or not
     */

    public boolean Exists(RoomModel mRoomModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        boolean isExist = false;
        try {
            String sql = "SELECT * FROM " + ROOM_TABLE_NAME + " WHERE " + ROOM_ID + "=" + mRoomModel.getRoom_id();
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0)
                isExist = true;
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return isExist;
    }

    /*
       Perform insert/update/select on Building Table
    */
    public void insertBuildings(Buildings buildings)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(BUILDING_ID, buildings.getBuildingID());
            values.put(BUILDING_NAME , buildings.getBuildingName());
            values.put(LATITUDE, buildings.getLatitude());
            values.put(LONGITUDE, buildings.getLongitude());
            // insertOrThrow raises SQLiteConstraintException on a duplicate building id, unlike
            // insert, and that exception is what triggers the fallback below.
            db.insertOrThrow(BUILDING_TABLE, null, values);
        }
        catch (SQLiteConstraintException e)
        {
            // A clash on the key turns the call into an overwrite of name and coordinates, so
            // calling insertBuildings again with the same id acts as an upsert.
            updateBuildings(buildings);
        }
        finally {
            db.close();
        }
    }

    /**
     * Matches by building id and rewrites only name, latitude and longitude.
     */
    public void updateBuildings(Buildings buildings)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(BUILDING_NAME , buildings.getBuildingName());
            values.put(LATITUDE, buildings.getLatitude());
            values.put(LONGITUDE, buildings.getLongitude());

            db.update(BUILDING_TABLE, values, BUILDING_ID+ " = ?",
                    new String[]{String.valueOf(buildings.getBuildingID())});
        } finally {
            db.close();
        }
    }

    public ArrayList<Buildings> getAllBuildings()
    {
        ArrayList<Buildings> buildingList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            cursor = db.query(BUILDING_TABLE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                do {
                    Buildings buildings = new Buildings();
                    // Indices follow the BuildingDetails column order: 0 id, 1 name, 2 latitude, 3
                    // longitude.
                    buildings.setBuildingID(cursor.getInt(0));
                    buildings.setBuildingName(cursor.getString(1));
                    buildings.setLatitude(cursor.getDouble(2));
                    buildings.setLongitude(cursor.getDouble(3));
                    buildingList.add(buildings);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return buildingList;
    }

    /**
     * Returns only whether matching rows exist, not building data. For example, getBuilding(101)
     * is true as soon as any building is stored, even if none has id 101, while getBuilding(4)
     * needs a row with id 4.
     */
    public boolean getBuilding(int buildingID) {
        Cursor cursor = null;
        boolean isBuildingExist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "";
            // building id 101 checks whether any building is stored
            if (buildingID == 101) {
                sql = "SELECT * FROM " + BUILDING_TABLE;
            } else {
                sql = "SELECT * FROM " + BUILDING_TABLE + " WHERE " + BUILDING_ID + "=" + buildingID;
            }
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0)
                isBuildingExist = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return isBuildingExist;
    }
}
