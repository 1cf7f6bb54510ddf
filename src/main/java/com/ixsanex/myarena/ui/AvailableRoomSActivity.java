/*
 * Shows the meeting rooms of one building floor both as a list and as markers on a zoomable floor
 * plan, with a details panel for one selected room. Room data comes from a web service, is marked
 * busy or free from its check-in times and is stored in the local database. loadFromDB then
 * rebuilds every view from that database: it filters by minimum seat count, sorts, fills the list
 * adapter and redraws the map markers. The spinner, floor tabs, capacity filters, list taps and
 * marker taps all change shared fields such as FloorNumber, FilterCapacity, the selected room and
 * isExpanded, and then call loadFromDB or showRoomDetails. showMap opens a room by its QR code,
 * and when the code is not stored yet, the next successful sync tries it again.
 */
package com.ixsanex.myarena.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsanex.myarena.R;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.BuildingModel;
import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.FloorModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.circularprogressview.CircularProgressView;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.utils.common.FetchLocation;
import com.ixsanex.myarena.utils.common.FontUtils;
import com.ixsanex.myarena.utils.common.NetworkUtils;
import com.ixsanex.myarena.utils.expandablelayout.ExpandableRelativeLayout;
import com.ixsanex.myarena.utils.floorview.TileView;
import com.ixsanex.myarena.utils.floorview.widgets.ZoomPanListener;
import com.ixsanex.myarena.utils.views.DividerItemDecoration;
import com.ixsanex.myarena.utils.views.OnItemClickListener;
import com.ixsanex.myarena.webservices.getmeetingrooms.MeetingResponse;
import com.ixsanex.myarena.webservices.getmeetingrooms.MeetingRooms;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity is also the click listener for its own room and entrance markers; onClick reads the
 * tag that each marker was given when it was built.
 */
public class AvailableRoomSActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llListView;
    private RelativeLayout rlAny, rlMapView;
    private ExpandableRelativeLayout expandLayout;
    private TextView tvInfo;
    private RelativeLayout llListOrMap;
    private RelativeLayout rlShowMapView;
    private ImageView imgMyLocation;

    // Filters
    private TextView tvAny, tvAnyFilter, tv3Filter, tv5Filter, tv7Filter, tv10Filter;
    private RelativeLayout rlGroundFloor, rlFirstFloor, rlSecondFloor, rlAnyFilter, rlRoomMapView, rl3Filter, rl5Filter, rl7Filter, rl10Filter;
    private Spinner spinnerBuildingSelector;
    private TextView tvGroundFloor, tvFirstFloor, tvSecondFloor;

    private ImageView imgListOrMap;

    private TextView tvRoomName, tvCapacity, tvTime, tvLeft;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TileView mTileView = null;
    /**
     * True while the list is shown and false while the map is; the map/list button toggles it, and
     * opening a room on the map sets it false.
     */
    private boolean isListVisible = true;

    /**
     * Set only by showMap and cleared by every user action; while it is set, the spinner listener
     * skips its reset and loadFromDB switches to the map and opens RoomId.
     */
    private boolean isFromMeetingLink = false;
    /**
     * Room id found by the last successful showMap lookup.
     */
    private int RoomId = 0;
    private CircularProgressView progressView;
    /**
     * Room id whose details panel is currently open, or 0 when none is; showRoomDetails compares
     * against it to decide whether a tap closes the panel.
     */
    private Integer previousPosition = 0;
    /**
     * Lets loadMapView frame the map once, on the first draw only.
     */
    private boolean isInitialLoad = true;
    /**
     * True until the first floor image is added to the tile view; after that, loadMapView replaces
     * the child at index 0 instead of adding one.
     */
    private boolean isInitialMap = true;
    /**
     * Set when showMap gets a code that the database does not know; addToDB then retries showMap
     * after a sync, and onResume shows the progress view in the meantime.
     */
    private boolean isLoadedFromMap = false;
    /**
     * True while a room marker is drawn as selected; the list/map toggle keeps the current zoom in
     * that case instead of zooming out.
     */
    private boolean isRoomSelected = false;
    /**
     * Set by the floor tabs so that the next loadMapView resets the zoom to 0; loadMapView clears
     * it again.
     */
    private boolean isFloorChange = false;
    /**
     * Counts of free and busy rooms from the last sortRoomList or checkRoomAvailability run; they
     * are passed to the adapter together with the list.
     */
    private int AvilableCounter = 0;
    private int UnavailableCounter = 0;
    /**
     * Floor being shown: 0, 1 or 2 for building 1, and 1 for building 2.
     */
    private int FloorNumber = 0;
    /**
     * Minimum seat count a room needs to be listed and drawn; 0 means any size.
     */
    private int FilterCapacity = 0;
    /**
     * Id and model of the highlighted room, kept so that reloads which rebuild the markers can
     * restore the highlight through retainPreviousStateofRoom.
     */
    private Integer selectedPosition;
    private RoomModel roomModelSelected;
    /**
     * Scale at the last zoom end, used to tell a zoom in from a zoom out; it is reset to 0
     * whenever the map is reset.
     */
    private float previousSetScale = 0;
    /**
     * The filtered, sorted list last drawn on the map; marker taps, analytics and the details
     * panel look rooms up here.
     */
    private ArrayList<RoomModel> mLatestRoomList;
    /**
     * QR code last passed to showMap, kept so that addToDB can retry it after a sync.
     */
    private String roomLoadedFromMail;

    /**
     * Room id to its marker view on the tile view. It is a concurrent map, so removeRooms can
     * remove entries while iterating over them.
     */
    private ConcurrentHashMap<Integer, View> level = new ConcurrentHashMap<Integer, View>();
    /**
     * Entrance id (0 or 1) to its marker view. Entrances are kept apart from the room markers, so
     * the label toggles and showRoomDetails never touch them.
     */
    private ConcurrentHashMap<Integer, View> Entrancelevel = new ConcurrentHashMap<Integer, View>();

    /**
     * Room id to its relative map position {x, y} inside the 0..1 bounds that loadMapView defines.
     */
    private HashMap<Integer, double[]> Rooms = new HashMap<Integer, double[]>();
    /**
     * Room id to the marker {width, height} passed to addMarker.
     */
    private HashMap<Integer, int[]> Roomsize = new HashMap<Integer, int[]>();
    private AvailableRoomsAdapter mAvailableRoomsAdapter;
    /**
     * Whether the last showRoomDetails call left the details panel open.
     */
    private boolean isVisible = false;
    /**
     * State of the details panel: expand sets it true, and collapse or a building change sets it
     * false.
     */
    private boolean isExpanded = false;
    /**
     * Guards showInfoText so that a new fade cannot start until the running one has finished.
     */
    private boolean isWarningVisible = true;
    /**
     * Makes setBuildingSelector preselect the nearest building only on its first call, unless the
     * caller asks for it again.
     */
    private boolean isFirstLaunch = true;
    /**
     * Buildings read from the database; their order gives the spinner positions.
     */
    private ArrayList<Buildings> buildingsList;

    /**
     * Display width in pixels; setUiForMap uses it as the height of the square map layout.
     */
    private int screenWidth;

    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_availablerooms);
        isFromMeetingLink = false;
        isInitialLoad = true;
        // Views are bound before anything reads them, and the position tables must exist before
        // the first loadFromDB attaches positions to rooms.
        initActivity();
        addRooms();
        // The tile view must exist before the zoom listener is attached and before the spinner's
        // first selection draws the map.
        intializeMapView();

        // Screen size is read before setBuildingSelector, because a building selection ends in
        // setUiForMap, which sizes the square map from screenWidth.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        setTileViewZoom();
        // With false, the nearest building is preselected only because isFirstLaunch is still true
        // on this first call.
        setBuildingSelector(false);
    }

    /**
     * Hooks the tile view's zoom events to the map layout and to the visibility of the room
     * labels; pan events are ignored.
     */
    private void setTileViewZoom() {
        getTileView().addZoomPanListener(new ZoomPanListener() {
            @Override
            public void onPanBegin(int x, int y, Origination origin) {

            }

            @Override
            public void onPanUpdate(int x, int y, Origination origin) {

            }

            @Override
            public void onPanEnd(int x, int y, Origination origin) {

            }

            @Override
            public void onZoomBegin(float scale, Origination origin) {
                // A zoom that starts at scale 0 switches the map to full size straight away.
                if (scale == 0) {
                    setUiForMap(true);
                }
            }

            @Override
            public void onZoomUpdate(float scale, Origination origin) {

            }

            @Override
            public void onZoomEnd(float scale, Origination origin) {
                // Labels are shown only above half scale, the same threshold loadMapView applies
                // after a redraw.
                if (scale > 0.5) {
                    visibleRoomNames();
                } else {
                    inVisibleRoomNames();
                }

                // Zooming in always keeps the map at full size. Zooming out applies the per-device
                // thresholds in setScreenonScale.
                if (previousSetScale < scale) {
                    setScreenonScale(scale, false);
                } else if (previousSetScale == scale) {
                    // Same scale as at the last zoom end: the tile view is reset and the map goes
                    // back to the centred square.
                    getTileView().setInitialValue();
                    setUiForMap(false);
                } else {//Zoom out
                    setScreenonScale(scale, true);
                }
                // Stored after the comparison, so the next zoom end is compared against this one.
                previousSetScale = scale;
            }
        });
    }

    /**
     * Fills the fixed position and size tables keyed by room id. Only rooms listed here get a
     * marker, because addMapPointsofRooms gives null to any other id and the marker builder skips
     * null.
     */
    private void addRooms() {
        // Relative map position of each room
        Rooms.put(9001, new double[]{0.202, 0.454});
        Rooms.put(9002, new double[]{0.234, 0.454});
        Rooms.put(9003, new double[]{0.265, 0.454});
        Rooms.put(9004, new double[]{0.394, 0.454});
        Rooms.put(9005, new double[]{0.604, 0.454});
        Rooms.put(9006, new double[]{0.733, 0.454});
        Rooms.put(9007, new double[]{0.765, 0.454});
        Rooms.put(9008, new double[]{0.797, 0.454});
        Rooms.put(9009, new double[]{0.129, 0.454});
        Rooms.put(9010, new double[]{0.129, 0.546});
        Rooms.put(9011, new double[]{0.4, 0.454});
        Rooms.put(9012, new double[]{0.451, 0.454});
        Rooms.put(9013, new double[]{0.5, 0.454});
        Rooms.put(9014, new double[]{0.547, 0.454});
        Rooms.put(9015, new double[]{0.599, 0.454});
        Rooms.put(9016, new double[]{0.430, 0.54});
        Rooms.put(9017, new double[]{0.869, 0.454});
        Rooms.put(9018, new double[]{0.869, 0.546});
        Rooms.put(9019, new double[]{0.1092, 0.454});
        Rooms.put(9026, new double[]{0.112, 0.4993});
        Rooms.put(9021, new double[]{0.11, 0.546});
        Rooms.put(9020, new double[]{0.296, 0.454});
        Rooms.put(9022, new double[]{0.703, 0.454});
        Rooms.put(9023, new double[]{0.89, 0.454});
        Rooms.put(9024, new double[]{0.887, 0.4993});
        Rooms.put(9025, new double[]{0.889, 0.546});
        Rooms.put(9027, new double[]{0.032, 0.472});
        Rooms.put(9028, new double[]{0.0787, 0.472});
        Rooms.put(9029, new double[]{0.127, 0.476});
        Rooms.put(9030, new double[]{0.546, 0.469});
        Rooms.put(9031, new double[]{0.4563, 0.547});
        Rooms.put(9032, new double[]{0.498, 0.547});

        // Marker size (width, height) of each room
        Roomsize.put(9001, new int[]{440, 360});
        Roomsize.put(9002, new int[]{440, 360});
        Roomsize.put(9003, new int[]{440, 360});
        Roomsize.put(9004, new int[]{600, 360});
        Roomsize.put(9005, new int[]{600, 360});
        Roomsize.put(9006, new int[]{440, 360});
        Roomsize.put(9007, new int[]{440, 360});
        Roomsize.put(9008, new int[]{440, 360});
        Roomsize.put(9009, new int[]{440, 360});
        Roomsize.put(9010, new int[]{440, 360});
        Roomsize.put(9011, new int[]{440, 360});
        Roomsize.put(9012, new int[]{540, 360});
        Roomsize.put(9013, new int[]{800, 360});
        Roomsize.put(9014, new int[]{440, 360});
        Roomsize.put(9015, new int[]{440, 360});
        Roomsize.put(9016, new int[]{440, 500});
        Roomsize.put(9017, new int[]{440, 360});
        Roomsize.put(9018, new int[]{440, 360});
        Roomsize.put(9019, new int[]{440, 360});
        Roomsize.put(9026, new int[]{570, 680});
        Roomsize.put(9021, new int[]{440, 360});
        Roomsize.put(9020, new int[]{440, 360});
        Roomsize.put(9022, new int[]{440, 360});
        Roomsize.put(9023, new int[]{440, 360});
        Roomsize.put(9024, new int[]{570, 680});
        Roomsize.put(9025, new int[]{510, 360});
        Roomsize.put(9027, new int[]{740, 500});
        Roomsize.put(9028, new int[]{580, 500});
        Roomsize.put(9029, new int[]{850, 650});
        Roomsize.put(9030, new int[]{870, 450});
        Roomsize.put(9031, new int[]{680, 420});
        Roomsize.put(9032, new int[]{550, 420});
    }

    /**
     * Fetches the rooms of the given building (1 or 2), stores them, and then reloads the current
     * floor from the database. A null or empty response only stops the refresh indicator.
     */
    public void loadAvailableRoomsService(final int building) {
        String ServiceURL = "https://myarena.example/MyArenaREST/rest/meetingrooms/building/";
        // The building number is sent along with the base address, and the results arrive through
        // the callback below.
        MeetingRooms.getInstance(this).getMeetingRooms(this, ServiceURL, building, new MeetingResponse() {
            @Override
            public void onSuccess(ArrayList<BuildingModel> mBuildingList) {
                // A non-empty response is stored and then shown; loadFromDB stops the refresh
                // indicator only when the current floor has rooms in the database.
                if (mBuildingList != null && mBuildingList.size() > 0) {
                    addToDB(mBuildingList, building);
                    loadFromDB(FloorNumber);
                } else
                    mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Marks each fetched room busy or free, then updates it when the database already has it or
     * inserts it with its floor and building. The update call does not take the building id. After
     * storing, a pending QR lookup from showMap is retried against the new data.
     */
    public void addToDB(ArrayList<BuildingModel> mBuildingList, int buildingID) {
        if (mBuildingList != null && mBuildingList.size() > 0) {
            for (BuildingModel mBuilding : mBuildingList) {
                if (mBuilding.getmFloorList() != null && mBuilding.getmFloorList().size() > 0) {
                    for (FloorModel mFloor : mBuilding.getmFloorList()) {
                        ArrayList<RoomModel> mRoomList = mFloor.getmRoomList();
                        // Availability is worked out before storing, so the database holds the
                        // current busy state and time left.
                        mRoomList = checkRoomAvailability(mRoomList);
                        if (mRoomList != null && mRoomList.size() > 0) {
                            for (RoomModel mRoom : mRoomList) {
                                // Exists decides between updating the stored room and inserting a
                                // new row with the floor number and building id.
                                if (DBHelper.getInstance(this).Exists(mRoom)) {
                                    DBHelper.getInstance(this).updateRoom(mRoom, mFloor.getFloor_no());
                                } else
                                    DBHelper.getInstance(this).insertROOM(mRoom, mFloor.getFloor_no(), buildingID);
                            }
                        }
                    }
                }
            }
        }

        // progressView is looked up in onResume while isLoadedFromMap is set, so this branch
        // relies on a resume having happened after the failed lookup.
        if (isLoadedFromMap) {
            showMap(roomLoadedFromMail);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the table position and size to each room by id; an id not in the tables gets null,
     * which addRooms later skips. The filtered list holds the same RoomModel objects, so its rooms
     * get these values too.
     */
    private void addMapPointsofRooms(ArrayList<RoomModel> mRoomList) {
        if (mRoomList != null && mRoomList.size() > 0) {
            for (RoomModel mRoom : mRoomList) {
                mRoom.setRoomPostion(Rooms.get(mRoom.getRoom_id()));
                mRoom.setRoomSize(Roomsize.get(mRoom.getRoom_id()));
            }
        }
    }


    /**
     * Keeps rooms with at least capacity seats and recounts free and busy among the kept ones,
     * overwriting the counts from checkRoomAvailability. Example: capacity 5 with rooms of 4, 6
     * and 8 seats keeps the 6 and 8 seat rooms. A null input returns an empty list with both
     * counters at 0.
     */
    private ArrayList<RoomModel> sortRoomList(ArrayList<RoomModel> RoomList, int capacity) {
        UnavailableCounter = 0;
        AvilableCounter = 0;
        ArrayList<RoomModel> mRoomList = new ArrayList<RoomModel>();
        if (RoomList != null) {
            if (RoomList.size() > 0) {
                for (RoomModel mRoom : RoomList) {
                    if (mRoom.getSeat_count() >= capacity) {
                        mRoomList.add(mRoom);

                        if (mRoom.isNotAvailable())
                            UnavailableCounter++;
                        else
                            AvilableCounter++;
                    }
                }
            }

            // Sorts by availability text in descending, case-insensitive order, so rooms with the
            // same text sit together; Collections.sort is stable, so each group keeps the database
            // order.
            Collections.sort(mRoomList, new Comparator<RoomModel>() {
                @Override
                public int compare(RoomModel v1, RoomModel v2) {
                    return (v2.getAvailability().compareToIgnoreCase(v1.getAvailability()));
                }
            });


        }
        return mRoomList;
    }

    /**
     * Marks each room busy when one of its check-ins with a non-empty start and end spans the
     * current time, and stores the time left until that check-in ends; otherwise the room is free.
     * The list is changed in place and returned, and both counters are rebuilt from zero.
     */
    private ArrayList<RoomModel> checkRoomAvailability(ArrayList<RoomModel> RoomList) {
        AvilableCounter = 0;
        UnavailableCounter = 0;
        if (RoomList != null && RoomList.size() > 0) {
            for (RoomModel mRoom : RoomList) {
                boolean isRommNotAvailable = false;
                String TimeLeft = "";

                ArrayList<CheckInModel> mCheckInList = mRoom.getmCheckInList();
                if (mCheckInList != null && mCheckInList.size() > 0) {
                    for (CheckInModel mCheckInModel : mCheckInList) {
                        // Check-ins without a start or end time are skipped. The first match stops
                        // the scan, so later check-ins cannot clear the busy flag.
                        if (!mCheckInModel.getStart_time().equals("") && !"".equals(mCheckInModel.getEnd_time())) {
                            Date StartTime = CommonUtils.getDate(mCheckInModel.getStart_time());
                            Date EndTime = CommonUtils.getDate(mCheckInModel.getEnd_time());
                            isRommNotAvailable = CommonUtils.isDateBetweenCurrentDate(StartTime, EndTime);
                            if (isRommNotAvailable) {
                                TimeLeft = CommonUtils.getTimeLeft(EndTime);
                                break;
                            }
                        }
                    }
                }

                // The availability text comes from string resources, and sortRoomList later sorts
                // on it.
                if (isRommNotAvailable)
                    mRoom.setAvailability(getResources().getString(R.string.NO));
                else
                    mRoom.setAvailability(getResources().getString(R.string.YES));

                mRoom.setIsNotAvailable(isRommNotAvailable);
                if (isRommNotAvailable) {
                    mRoom.setTimeLeft(TimeLeft);
                    UnavailableCounter++;
                } else
                    AvilableCounter++;

            }
        }
        return RoomList;
    }


    /**
     * Fills the building spinner with names from the database, or with two built-in names when it
     * has none, and installs the listener that reloads floors on selection. Spinner position p
     * stands for building id p + 1, the same mapping showMap uses.
     */
    public void setBuildingSelector(boolean isFirst) {
        String[] building = {"Pitch", "Pitch II"};
        spinnerBuildingSelector = (Spinner) findViewById(R.id.spinnerBuildingSelector);
        buildingsList = DBHelper.getInstance(this).getAllBuildings();
        int buildingCount = buildingsList.size();
        if (buildingsList != null && buildingCount > 0) {
            building = new String[buildingCount];
            for (int i = 0; i < buildingCount; i++) {
                building[i] = buildingsList.get(i).getBuildingName();
            }
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.layout_spinner_buildingname, building);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinnerBuildingSelector.setAdapter(adapter);

        // Preselect the nearest building on first launch or when requested
        if (isFirstLaunch || isFirst) {
            // Cleared before preselecting, so later calls with false keep the user's choice.
            isFirstLaunch = false;
            if (buildingsList != null && buildingCount > 0) {
                setDefaultBuilding(buildingsList, buildingCount);
            }
        }

        spinnerBuildingSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection caused by showMap keeps the floor chosen there. Any other selection
                // empties the list, closes the details panel, zooms out and loads the building's
                // default floor.
                if (!isFromMeetingLink) {
                    ArrayList<RoomModel> mList = new ArrayList<>();
                    loadRecyclerView(mList);
                    mSwipeRefreshLayout.setRefreshing(true);
                    if (isExpanded) {
                        collapse(rlRoomMapView);
                    }
                    isExpanded = false;
                    getTileView().setInitialValue();
                    getTileView().setScale(0);
                    previousSetScale = 0;
                    setBuildingFloors(position);
                }
                // Cleared after each selection, so each showMap call skips only one reset.
                isFromMeetingLink = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Computes the great-circle (haversine) distance in metres from the device location to each
     * building, and selects the nearer of the first two when both are within 500 m. Example: 120 m
     * and 300 m selects position 0, while 120 m and 800 m selects nothing and the spinner keeps
     * its item. No location, or a single building, also leaves the spinner unchanged.
     */
    private void setDefaultBuilding(ArrayList<Buildings> buildingsList, int count) {
        FetchLocation fetchLocation = new FetchLocation();
        Location location = fetchLocation.getLocation(this);

        float distance[] = new float[count];
        // Earth radius in metres
        double R = 6371 * 1000;
        if (location != null) {
            for (int i = 0; i < count; i++) {
                double lat1 = buildingsList.get(i).getLatitude();
                double lan1 = buildingsList.get(i).getLongitude();
                double lat2 = location.getLatitude();
                double lan2 = location.getLongitude();

                double dLat = Math.toRadians(lat1 - lat2);
                double dLon = Math.toRadians(lan1 - lan2);

                // a is the haversine term and c the central angle in radians, so R * c is the
                // distance along the Earth's surface.
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);

                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                distance[i] = (float) (R * c);
            }
            if (count > 1 && distance[0] < 500 && distance[1] < 500) {
                if (distance[0] < distance[1])
                    spinnerBuildingSelector.setSelection(0);
                else
                    spinnerBuildingSelector.setSelection(1);
            }
        }
    }

    /**
     * Position 0 is building 1, with three floor tabs and floor 0 shown; position 1 is building 2,
     * which shows only the first-floor tab and floor 1. Any other position changes only the map
     * layout. The map always ends in the centred square layout.
     */
    private void setBuildingFloors(int position) {
        switch (position) {
            case 0:
                // SELECTEDBUILDINGID is a static field that loadFromDB, the refresh handler and
                // loadMapView read, so it must be set before loadFromDB runs.
                Constants.SELECTEDBUILDINGID = 1;
                FloorNumber = 0;
                rlGroundFloor.setVisibility(View.VISIBLE);
                rlFirstFloor.setVisibility(View.VISIBLE);
                rlSecondFloor.setVisibility(View.VISIBLE);
                tvGroundFloor.setTextColor(getResources().getColor(R.color.white));
                tvFirstFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                loadFromDB(FloorNumber);
                break;
            case 1:
                Constants.SELECTEDBUILDINGID = 2;
                FloorNumber = 1;
                rlGroundFloor.setVisibility(View.INVISIBLE);
                rlFirstFloor.setVisibility(View.VISIBLE);
                rlSecondFloor.setVisibility(View.INVISIBLE);
                tvGroundFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvFirstFloor.setTextColor(getResources().getColor(R.color.white));
                tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                loadFromDB(FloorNumber);
                break;
        }
        setUiForMap(false);
    }


    /**
     * Binds the views and installs listeners for refresh, the filter drop-down, the list/map
     * toggle, the floor tabs and the capacity filters. The list and map start hidden until the
     * first load fills them.
     */
    private void initActivity() {
        rlAny = (RelativeLayout) findViewById(R.id.llAny);
        expandLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        llListView = (LinearLayout) findViewById(R.id.rlListView);
        rlMapView = (RelativeLayout) findViewById(R.id.rlMapView);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        llListOrMap = (RelativeLayout) findViewById(R.id.llMaporList);
        rlShowMapView = (RelativeLayout) findViewById(R.id.layout_mapview);

        imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
        rlGroundFloor = (RelativeLayout) findViewById(R.id.llGroundFloor);
        rlFirstFloor = (RelativeLayout) findViewById(R.id.llFirstFloor);
        rlSecondFloor = (RelativeLayout) findViewById(R.id.llSecondFloor);
        tvGroundFloor = (TextView) findViewById(R.id.tvGF);
        tvFirstFloor = (TextView) findViewById(R.id.tvFirstFloor);
        tvSecondFloor = (TextView) findViewById(R.id.tvSecondFloor);
        rlAnyFilter = (RelativeLayout) findViewById(R.id.llanyFilter);
        rl3Filter = (RelativeLayout) findViewById(R.id.ll3Filter);
        rl5Filter = (RelativeLayout) findViewById(R.id.ll5Filter);
        rl7Filter = (RelativeLayout) findViewById(R.id.ll7Filter);
        rl10Filter = (RelativeLayout) findViewById(R.id.ll10Filter);

        imgListOrMap = (ImageView) findViewById(R.id.imgListorMap);

        tvAny = (TextView) findViewById(R.id.tvAny);
        tvAnyFilter = (TextView) findViewById(R.id.tvAnyFilter);
        tv3Filter = (TextView) findViewById(R.id.tv3Filter);
        tv5Filter = (TextView) findViewById(R.id.tv5Filter);
        tv7Filter = (TextView) findViewById(R.id.tv7Filter);
        tv10Filter = (TextView) findViewById(R.id.tv10Filter);

        tvRoomName = (TextView) findViewById(R.id.tvRoomName);
        tvCapacity = (TextView) findViewById(R.id.tvCapacity);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvLeft = (TextView) findViewById(R.id.tvLeft);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        rlRoomMapView = (RelativeLayout) findViewById(R.id.rlRoomList);
        rlRoomMapView.setVisibility(View.GONE);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorPrimary);
        // Pull to refresh fetches building 1 when it is selected and building 2 for any other id;
        // without a connection the indicator stops at once.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnectionAvailable(AvailableRoomSActivity.this)) {
                    if (Constants.SELECTEDBUILDINGID == 1) {
                        loadAvailableRoomsService(1);
                    } else {
                        loadAvailableRoomsService(2);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        rlMapView.setVisibility(View.GONE);

        rlAny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromMeetingLink = false;
                // The style follows the state before toggling: an open drop-down is about to
                // close, so it gets the unselected look.
                if (expandLayout.isExpanded()) {
                    tvAny.setTextColor(getResources().getColor(R.color.unselectwhite));
                    tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, R.drawable.dropdown_arrow, 0);

                } else {
                    tvAny.setTextColor(getResources().getColor(R.color.white));
                    tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                }
                expandLayout.toggle();
            }
        });

        llListOrMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.MapViewToggle), null);
                isFromMeetingLink = false;
                // Switching to the map with no room selected zooms fully out, uses the square
                // layout and hides the labels; with a room selected, the current view is kept.
                if (isListVisible) {
                    rlMapView.setVisibility(View.VISIBLE);
                    llListView.setVisibility(View.GONE);
                    isListVisible = false;
                    imgListOrMap.setImageResource(R.drawable.list_icon);
                    if (!isRoomSelected) {
                        mTileView.setScale(0);
                        setUiForMap(false);
                        inVisibleRoomNames();
                    }
                } else {
                    rlMapView.setVisibility(View.GONE);
                    imgListOrMap.setImageResource(R.drawable.map_icon);
                    llListView.setVisibility(View.VISIBLE);
                    isListVisible = true;
                }
            }
        });

        rlGroundFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the next loadMapView reset the zoom to 0.
                isFloorChange = true;
                // Logs an analytics event that carries the floor name.
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.FloorName), getResources().getString(R.string.GF));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.RoomLevel), articleParams);
                isFromMeetingLink = false;
                FloorNumber = 0;
                tvGroundFloor.setTextColor(getResources().getColor(R.color.white));
                tvFirstFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

                // An open details panel is animated closed; otherwise it is just hidden.
                if (isExpanded) {
                    collapse(rlRoomMapView);
                } else
                    rlRoomMapView.setVisibility(View.GONE);

                // With previousSetScale at 0, the next zoom end counts as a zoom in or as
                // unchanged, never as a zoom out from the old floor's scale.
                getTileView().setInitialValue();
                previousSetScale = 0;
                loadFromDB(FloorNumber);
                setUiForMap(false);
            }
        });

        rlFirstFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the ground-floor tab, for floor 1.
                isFloorChange = true;
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.FloorName), getResources().getString(R.string.FirstFloor));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.RoomLevel), articleParams);
                isFromMeetingLink = false;
                FloorNumber = 1;
                tvGroundFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvFirstFloor.setTextColor(getResources().getColor(R.color.white));
                tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                if (isExpanded) {
                    collapse(rlRoomMapView);
                } else
                    rlRoomMapView.setVisibility(View.GONE);

                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

                getTileView().setInitialValue();
                previousSetScale = 0;
                loadFromDB(FloorNumber);
                setUiForMap(false);
            }
        });
        rlSecondFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the other floor tabs, for floor 2.
                isFloorChange = true;
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.FloorName), getResources().getString(R.string.SecondFloor));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.RoomLevel), articleParams);
                isFromMeetingLink = false;
                FloorNumber = 2;
                tvGroundFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvFirstFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvSecondFloor.setTextColor(getResources().getColor(R.color.white));
                if (isExpanded) {
                    collapse(rlRoomMapView);
                } else
                    rlRoomMapView.setVisibility(View.GONE);

                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

                getTileView().setInitialValue();
                previousSetScale = 0;
                loadFromDB(FloorNumber);
                setUiForMap(false);
            }
        });
        // Resets the minimum seat count to 0 and reloads; every room passes that filter, so an
        // open panel's highlight is restored without checking seats.
        rlAnyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.AvailabilityFilter), getResources().getString(R.string.ANY));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailabilityFilter), articleParams);
                isFromMeetingLink = false;
                FilterCapacity = 0;
                tvAny.setText("");
                tvAnyFilter.setTextColor(getResources().getColor(R.color.white));
                tv3Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv5Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv7Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv10Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                loadFromDB(FloorNumber);
                if (isExpanded) {
                    retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                    rlRoomMapView.setVisibility(View.VISIBLE);
                } else {
                    rlRoomMapView.setVisibility(View.GONE);
                }
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

            }
        });

        // Keeps only rooms with at least 3 seats; sortRoomList compares with >=, so a 3-seat room
        // is listed and a 2-seat room is not.
        rl3Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.AvailabilityFilter), getResources().getString(R.string.upto3));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailabilityFilter), articleParams);
                isFromMeetingLink = false;
                FilterCapacity = 3;
                tvAny.setText(getResources().getString(R.string.upto3));
                tvAnyFilter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv3Filter.setTextColor(getResources().getColor(R.color.white));
                tv5Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv7Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv10Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, 0, 0);
                tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                loadFromDB(FloorNumber);
                // The highlight and panel come back only when the selected room still meets the
                // new minimum; otherwise the panel is hidden.
                if (isExpanded && roomModelSelected.getSeat_count() >= FilterCapacity) {
                    retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                    rlRoomMapView.setVisibility(View.VISIBLE);
                } else {
                    rlRoomMapView.setVisibility(View.GONE);
                }
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }
            }
        });


        // Same steps as the 3-seat filter, with a minimum of 5 seats.
        rl5Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.AvailabilityFilter), getResources().getString(R.string.upto5));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailabilityFilter), articleParams);
                isFromMeetingLink = false;
                FilterCapacity = 5;
                tvAny.setText(getResources().getString(R.string.upto5));
                tvAnyFilter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv3Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv5Filter.setTextColor(getResources().getColor(R.color.white));
                tv7Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv10Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, 0, 0);
                tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                loadFromDB(FloorNumber);
                if (isExpanded && roomModelSelected.getSeat_count() >= FilterCapacity) {
                    retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                    rlRoomMapView.setVisibility(View.VISIBLE);
                } else {
                    rlRoomMapView.setVisibility(View.GONE);
                }
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

            }
        });

        // Same steps as the 3-seat filter, with a minimum of 7 seats.
        rl7Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.AvailabilityFilter), getResources().getString(R.string.upto7));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailabilityFilter), articleParams);
                isFromMeetingLink = false;
                FilterCapacity = 7;
                tvAny.setText(getResources().getString(R.string.upto7));
                tvAnyFilter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv3Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv5Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv7Filter.setTextColor(getResources().getColor(R.color.white));
                tv10Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, 0, 0);
                tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                loadFromDB(FloorNumber);
                if (isExpanded && roomModelSelected.getSeat_count() >= FilterCapacity) {
                    retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                    rlRoomMapView.setVisibility(View.VISIBLE);
                } else {
                    rlRoomMapView.setVisibility(View.GONE);
                }
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

            }
        });

        // Same steps as the 3-seat filter, with a minimum of 10 seats; for example, an 8-seat room
        // drops out of the list and the map.
        rl10Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.AvailabilityFilter), getResources().getString(R.string.upto10));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailabilityFilter), articleParams);
                isFromMeetingLink = false;
                FilterCapacity = 10;
                tvAny.setText(getResources().getString(R.string.upto10));
                tvAnyFilter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv3Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv5Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv7Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
                tv10Filter.setTextColor(getResources().getColor(R.color.white));
                tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
                tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
                tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, 0, 0);
                loadFromDB(FloorNumber);
                if (isExpanded && roomModelSelected.getSeat_count() >= FilterCapacity) {
                    retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                    rlRoomMapView.setVisibility(View.VISIBLE);
                } else {
                    rlRoomMapView.setVisibility(View.GONE);
                }
                if (expandLayout.isExpanded()) {
                    expandLayout.collapse();
                }

            }
        });
    }

    /**
     * Creates the adapter on first use. Later calls push the new list and the counters from the
     * last sortRoomList into the existing adapter.
     */
    private void loadRecyclerView(final ArrayList<RoomModel> mRoomList) {
        if (mAvailableRoomsAdapter != null) {
            if (recyclerView.getAdapter() != null) {
                mAvailableRoomsAdapter.updateData(mRoomList, AvilableCounter, UnavailableCounter);
                mAvailableRoomsAdapter.notifyDataSetChanged();
            } else {
                mAvailableRoomsAdapter.updateData(mRoomList, AvilableCounter, UnavailableCounter);
                mAvailableRoomsAdapter.notifyDataSetChanged();
            }
        } else {
            // Tapping a list item logs an analytics event for its floor, switches to the map at
            // half scale, moves to the room's marker and opens its details.
            mAvailableRoomsAdapter = new AvailableRoomsAdapter(mRoomList, AvilableCounter, UnavailableCounter, new OnItemClickListener() {
                @Override
                public void onItemClick(RoomModel item) {
                    if (FloorNumber == 0) {//Level 0
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), item.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.LocationLVL0), articleParams);
                    } else if (FloorNumber == 1) {//Level 1
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), item.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.LocationLVL1), articleParams);
                    } else {//Level 2
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), item.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.LocationLVL2), articleParams);
                    }
                    isFromMeetingLink = false;
                    isListVisible = false;
                    imgListOrMap.setImageResource(R.drawable.list_icon);
                    llListView.setVisibility(View.GONE);
                    rlMapView.setVisibility(View.VISIBLE);
                    getTileView().setScale(0.5f);
                    View marker = level.get(item.getRoom_id());
                    // Constants.isFirstMapLoad is a static counter that onBackPressed resets; the
                    // last moveToMarker argument is true only for the first map move since then.
                    if (Constants.isFirstMapLoad == 0) {
                        Constants.isFirstMapLoad++;
                        getTileView().moveToMarker(marker, true, screenHeight, screenWidth, true);
                    } else {
                        getTileView().moveToMarker(marker, true, screenHeight, screenWidth, false);
                    }
                    // Cleared so that the details open even when this room's are open already.
                    previousPosition = 0;
                    showRoomDetails(item.getRoom_id());
                    setUiForMap(true);
                }
            });
            recyclerView.setAdapter(mAvailableRoomsAdapter);
        }
    }

    /**
     * Resets the capacity filter to "any" and highlights the tab of the given floor; any id other
     * than 0 or 1 highlights floor 2. It does not load any data itself.
     */
    private void loadFloorStatus(int FloorId) {
        FilterCapacity = 0;
        tvAny.setText("");
        tvAnyFilter.setTextColor(getResources().getColor(R.color.white));
        tv3Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
        tv5Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
        tv7Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
        tv10Filter.setTextColor(getResources().getColor(R.color.unselectwhite));
        tvAny.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon, 0, R.drawable.dropdown_arrow, 0);
        tv3Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
        tv5Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
        tv7Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);
        tv10Filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.people_icon_u, 0, 0, 0);

        if (FloorId == 0) {
            tvGroundFloor.setTextColor(getResources().getColor(R.color.white));
            tvFirstFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
            tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
        } else if (FloorId == 1) {
            tvGroundFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
            tvFirstFloor.setTextColor(getResources().getColor(R.color.white));
            tvSecondFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
        } else {
            tvGroundFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
            tvFirstFloor.setTextColor(getResources().getColor(R.color.unselectwhite));
            tvSecondFloor.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Central reload: reads the floor's rooms for the selected building, filters and sorts them,
     * fills the list and redraws the map. An empty floor changes nothing, leaving the previous
     * list, markers and refresh indicator as they were. When the call follows showMap, it also
     * switches to the map and opens the linked room.
     */
    private void loadFromDB(int FloorId) {
        ArrayList<RoomModel> mRoomList = DBHelper.getInstance(this).getAllRooms(FloorId, Constants.SELECTEDBUILDINGID);
        if (mRoomList != null && mRoomList.size() > 0) {
            // Filtering runs before the map points are set, but both lists hold the same RoomModel
            // objects, so the kept rooms get their positions too.
            ArrayList<RoomModel> mList = sortRoomList(mRoomList, FilterCapacity);
            addMapPointsofRooms(mRoomList);
            loadRecyclerView(mList);
            recyclerView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            // The markers must exist before the meeting-link branch looks up RoomId in level.
            loadMapView(mList, Constants.SELECTEDBUILDINGID);
            if (isFromMeetingLink) {
                // The floor tabs are set for the linked building here, because showMap makes the
                // spinner listener skip setBuildingFloors.
                if (Constants.SELECTEDBUILDINGID == 1) {
                    rlGroundFloor.setVisibility(View.VISIBLE);
                    rlFirstFloor.setVisibility(View.VISIBLE);
                    rlSecondFloor.setVisibility(View.VISIBLE);
                } else {
                    rlGroundFloor.setVisibility(View.INVISIBLE);
                    rlFirstFloor.setVisibility(View.VISIBLE);
                    rlSecondFloor.setVisibility(View.INVISIBLE);
                }
                isListVisible = false;
                imgListOrMap.setImageResource(R.drawable.list_icon);
                llListView.setVisibility(View.GONE);
                rlMapView.setVisibility(View.VISIBLE);
                getTileView().setScale(0.5f);
                View marker = level.get(RoomId);

                if (Constants.isFirstMapLoad == 0) {
                    Constants.isFirstMapLoad++;
                    getTileView().moveToMarker(marker, true, screenHeight, screenWidth, true);
                } else {
                    getTileView().moveToMarker(marker, true, screenHeight, screenWidth, false);
                }

                // Cleared so that the details open even when this room's are open already. A code
                // that showMap did not find opens none until a sync stores its room.
                if (!isLoadedFromMap) {
                    previousPosition = 0;
                    showRoomDetails(RoomId);
                }
                setUiForMap(true);
            }
        }
    }

    /**
     * Pauses the tile view while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTileView != null) {
            mTileView.pause();
        }
    }


    /**
     * Each resume hides the details panel, resets the filter to "any" and reloads the current
     * floor from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        rlRoomMapView.setVisibility(View.GONE);
        loadFloorStatus(FloorNumber);
        loadFromDB(FloorNumber);
        if (isLoadedFromMap) {
            progressView = (CircularProgressView) findViewById(R.id.loadMapProgressView);
            progressView.setVisibility(View.VISIBLE);
        }
        if (mTileView != null) {
            mTileView.resume();

            // loadFloorStatus has just reset FilterCapacity to 0, so the seat check passes for any
            // non-negative seat count and an open panel's room is highlighted again.
            if (isExpanded && roomModelSelected.getSeat_count() >= FilterCapacity) {
                retainPreviousStateofRoom(selectedPosition, roomModelSelected);
                rlRoomMapView.setVisibility(View.VISIBLE);
            } else {
                rlRoomMapView.setVisibility(View.GONE);
            }
            if (expandLayout.isExpanded()) {
                expandLayout.collapse();
            }
        }
    }

    /**
     * Releases the tile view; getTileView returns null after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mTileView.destroy();
        mTileView = null;
    }

    public TileView getTileView() {
        return mTileView;
    }

    /**
     * Posted to the tile view so that centring runs after any pending layout; x and y are relative
     * to the 0..1 bounds set in loadMapView.
     */
    public void frameTo(final double x, final double y) {
        getTileView().post(new Runnable() {
            @Override
            public void run() {
                getTileView().scrollToAndCenter(x, y);
            }
        });
    }

    /**
     * Resets the first-map-move counter so the next map opening takes the first-move path, then
     * hands the back press to the parent activity instead of finishing this one.
     */
    @Override
    public void onBackPressed() {
        Constants.isFirstMapLoad = 0;
        ((MainTabAcivity) this.getParent()).deviceBackPress();

    }

    /**
     * Fades the info text in over one second and out over one second, then hides it; calls made
     * while the fade runs do nothing.
     */
    public void showInfoText() {
        if (isWarningVisible) {
            isWarningVisible = false;
            tvInfo.setAlpha(0);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvInfo.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tvInfo.setVisibility(View.GONE);
                            isWarningVisible = true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens a room by QR code. A known code sets the floor, room id and building and selects the
     * building in the spinner; isFromMeetingLink makes the spinner listener and loadFromDB keep
     * these values and open the room. An unknown code sets isLoadedFromMap so that addToDB can try
     * again after the next sync.
     */
    public void showMap(String qrCode) {
        roomLoadedFromMail = qrCode;
        isFromMeetingLink = true;
        RoomModel roomModel = DBHelper.getInstance(this).getRoomWithQR(qrCode);
        // getRoomWithQR returns an empty model, with room id 0, for an unknown code.
        if (roomModel.getRoom_id() != 0) {
            isLoadedFromMap = false;
            FloorNumber = roomModel.getFloornumber();
            RoomId = roomModel.getRoom_id();
            // Spinner position is the building id minus 1, matching setBuildingFloors.
            spinnerBuildingSelector.setSelection(roomModel.getBuildingID() - 1);
            Constants.SELECTEDBUILDINGID = roomModel.getBuildingID();
        } else {
            isLoadedFromMap = true;
        }
    }

    /**
     * Creates the tile view inside the map container at a size of 15000 by 15000, zoomed fully
     * out; it lives until onDestroy.
     */
    private void intializeMapView() {
        mTileView = new TileView(this);
        rlShowMapView.addView(mTileView);
        mTileView.setSize(15000, 15000);
        mTileView.setScale(0);
    }

    /**
     * Redraws the map for one floor. It replaces the floor image at child index 0, defines
     * relative bounds of 0..1, rebuilds every room marker and the entrance markers, then sets
     * label visibility from the current scale. Building 1 picks one of three images by
     * FloorNumber; building 2 always uses one image.
     */
    private void loadMapView(ArrayList<RoomModel> mRoomList, int buildingID) {
        mLatestRoomList = mRoomList;
        if (buildingID == 1) {
            if (FloorNumber == 0) {
                // The first image is added once; from then on the child at index 0 is the floor
                // image and is swapped out.
                if (isInitialMap) {
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level0);
                    getTileView().addView(downSample, 0);
                    isInitialMap = false;
                } else {
                    getTileView().removeViewAt(0);
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level0);
                    getTileView().addView(downSample, 0);
                }
            }

            if (FloorNumber == 1) {
                if (isInitialMap) {
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level1);
                    getTileView().addView(downSample, 0);
                    isInitialMap = false;
                } else {
                    getTileView().removeViewAt(0);
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level1);
                    getTileView().addView(downSample, 0);
                }
            }
            if (FloorNumber == 2) {
                if (isInitialMap) {
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level2);
                    getTileView().addView(downSample, 0);
                    isInitialMap = false;
                } else {
                    getTileView().removeViewAt(0);
                    ImageView downSample = new ImageView(this);
                    downSample.setTag(0);
                    downSample.setImageResource(R.drawable.level2);
                    getTileView().addView(downSample, 0);
                }
            }
        } else if (buildingID == 2) {
            if (isInitialMap) {
                ImageView downSample = new ImageView(this);
                downSample.setTag(0);
                downSample.setImageResource(R.drawable.pitch2lvl0);
                getTileView().addView(downSample, 0);
                isInitialMap = false;
            } else {
                getTileView().removeViewAt(0);
                ImageView downSample = new ImageView(this);
                downSample.setTag(0);
                downSample.setImageResource(R.drawable.pitch2lvl0);
                getTileView().addView(downSample, 0);
            }
        }


        // Bounds of 0..1 let the Rooms table and frameTo give positions as fractions of the map.
        getTileView().defineBounds(0.0, 0.0, 1.0, 1.0);
        // Negative half anchors centre each marker on its point.
        getTileView().setMarkerAnchorPoints(-0.5f, -0.5f);

        //Remove Rooms and Add Rooms
        removeRooms();

        if (mLatestRoomList != null && mLatestRoomList.size() > 0) {
            for (RoomModel mRoom : mLatestRoomList) {
                addRooms(mRoom.getRoomPostion(), mRoom.getRoomSize(), mRoom.isNotAvailable(), mRoom.getRoom_id(), mRoom.getRoom_name(), mRoom.getSeat_count());
            }
            // The highlight is restored only when the panel is open, the redraw does not come from
            // a meeting link, and the selected room still meets the filter.
            if (isExpanded && !isFromMeetingLink && FilterCapacity <= roomModelSelected.getSeat_count()) {
                retainPreviousStateofRoom(selectedPosition, roomModelSelected);
            }
        }

        // Entrance markers exist only on floor 0; other floors just remove any left over from an
        // earlier draw.
        if (FloorNumber == 0) {
            removeEntrance();
            addEntrance(new double[]{0.49, 0.42}, new int[]{440, 360}, 0);
            addEntrance(new double[]{0.448, 0.58}, new int[]{440, 360}, 1);
        } else {
            removeEntrance();
        }


        // A floor change starts at scale 0; clearing the flag here means only one redraw resets
        // the zoom.
        if (isFloorChange) {
            isFloorChange = false;
            getTileView().setScale(0);
            getTileView().setInitialValue();
        }

        // New markers start with their labels hidden, so visibility is set again for the current
        // scale.
        float scaleValue = getTileView().getScale();
        if (scaleValue > 0.5) {
            visibleRoomNames();
        } else {
            inVisibleRoomNames();
        }

        // On the first draw only, the map is centred at x 0, y 0.4.
        if (isInitialLoad) {
            isInitialLoad = false;
            frameTo(0, 0.4);
        }
    }

    /**
     * Decides whether the map fills the whole area or the centred square. Only the path entered
     * with isZoomOut set to true uses thresholds, and those depend on the device. The other
     * path always fills.
     */
    private void setScreenonScale(float scale, boolean isZoomOut) {
        if (isZoomOut) {
            // Large and extra-large screen layouts count as tablets; phones are split by display
            // density.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                //For Tablet
                if (scale >= 0.05) {
                    setUiForMap(true);
                } else {
                    setUiForMap(false);
                }
            } else {
                //For Mobiles
                float density = getResources().getDisplayMetrics().density;
                // Example: density 2.0 falls to the last branch, so zooming out to 0.1 keeps full
                // size and zooming out to 0.07 returns to the square.
                if (density > 3.5) {
                    if (scale >= 0.135) {
                        setUiForMap(true);
                    } else {
                        setUiForMap(false);
                    }
                } else if (density >= 3 && density <= 3.5) {
                    if (scale >= 0.12) {
                        setUiForMap(true);
                    } else {
                        setUiForMap(false);
                    }
                } else {
                    if (scale >= 0.082) {
                        setUiForMap(true);
                    } else {
                        setUiForMap(false);
                    }
                }
            }
        } else {
            setUiForMap(true);
        }
    }

    /**
     * Builds an entrance marker that holds one arrow image: id 1 gets an up arrow at the top
     * centre, any other id a down arrow at the bottom centre. The marker is tagged with its id,
     * which onClick ignores for 0 and 1, and is stored in Entrancelevel.
     */
    private void addEntrance(double[] Point, int[] Roomsize, int EntranceId) {
        if (Point != null && Roomsize != null) {
            if (Point.length > 0 && Roomsize.length > 0) {
                RelativeLayout marker = new RelativeLayout(this);
                ImageView imageViewEntrance = new ImageView(this);
                imageViewEntrance.setMinimumHeight(30);
                imageViewEntrance.setMinimumWidth(30);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                if (EntranceId == 1) {
                    imageViewEntrance.setBackgroundResource(R.drawable.arrow_up);
                    marker.addView(imageViewEntrance, params);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    imageViewEntrance.setBackgroundResource(R.drawable.arrow_down);
                    marker.addView(imageViewEntrance, params);
                }

                marker.setTag(EntranceId);
                marker.setBackgroundResource(R.color.transparent);
                // The size array gives the marker's width and height, and the point gives its
                // relative position.
                View Entrance = getTileView().addMarker(marker, Roomsize[0], Roomsize[1], Point[0], Point[1], null, null);
                Entrancelevel.put(EntranceId, Entrance);
            }
        }
    }

    /**
     * Removes every entrance marker from the tile view and from the map field. Iterators of a
     * ConcurrentHashMap allow removal during iteration, so no ConcurrentModificationException
     * arises.
     */
    private void removeEntrance() {
        for (Iterator<Map.Entry<Integer, View>> it = Entrancelevel.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, View> entry = it.next();
            getTileView().removeMarker(entry.getValue());
            Entrancelevel.remove(entry.getKey());
        }
    }

    /**
     * Removes every room marker the same way before loadMapView adds the new ones, so markers from
     * another floor never stay on the map.
     */
    private void removeRooms() {
        for (Iterator<Map.Entry<Integer, View>> it = level.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, View> entry = it.next();
            getTileView().removeMarker(entry.getValue());
            level.remove(entry.getKey());
        }
    }

    /**
     * Shows the name and seat labels of every room marker; children 0 and 1 are those labels
     * because addRooms adds them in that order.
     */
    private void visibleRoomNames() {
        for (Iterator<Map.Entry<Integer, View>> it = level.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, View> entry = it.next();
            RelativeLayout obj = (RelativeLayout) entry.getValue();
            obj.getChildAt(0).setVisibility(View.VISIBLE);
            obj.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the same two labels on every room marker, leaving only the coloured frames visible
     * when zoomed out.
     */
    private void inVisibleRoomNames() {
        for (Iterator<Map.Entry<Integer, View>> it = level.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, View> entry = it.next();
            RelativeLayout obj = (RelativeLayout) entry.getValue();
            obj.getChildAt(0).setVisibility(View.GONE);
            obj.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * true makes the map fill its parent. false makes it as wide as its parent and screenWidth
     * tall, centred, which is a square when the parent is as wide as the screen.
     */
    private void setUiForMap(boolean isMapZoomed) {
        if (isMapZoomed) {
            RelativeLayout.LayoutParams zoomedParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlShowMapView.setLayoutParams(zoomedParams);
        } else {
            RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
            squareParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            rlShowMapView.setLayoutParams(squareParams);
        }
    }

    /**
     * Builds one room marker: a coloured border with a name label at the top and a seat label at
     * the bottom. A room that is not available is drawn in the red, busy style. Null or empty
     * position or size adds nothing.
     */
    private void addRooms(double[] Point, int[] Roomsize, boolean isNotAvailable, int RoomID, String RoomName, int SeatCount) {
        // Null or empty position or size arrays add no marker; this is how rooms without a table
        // entry are left off the map.
        if (Point != null && Roomsize != null) {
            if (Point.length > 0 && Roomsize.length > 0) {
                RelativeLayout marker = new RelativeLayout(this);
                Typeface adineuePROTTBlack = FontUtils.getTypeface(AvailableRoomSActivity.this, "fonts/adineuePROTT-Black.ttf");
                // The local tvRoomName here is the marker's label and hides the details-panel
                // field of the same name inside this method.
                TextView tvRoomName = new TextView(this);
                TextView tvSeats = new TextView(this);
                tvRoomName.setTypeface(adineuePROTTBlack);
                tvSeats.setTypeface(adineuePROTTBlack);
                tvRoomName.setGravity(Gravity.CENTER);
                // Labels start hidden; loadMapView and the zoom listener show them above half
                // scale.
                tvRoomName.setVisibility(View.GONE);

                tvRoomName.setIncludeFontPadding(false);
                RelativeLayout.LayoutParams roomNameParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                roomNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                roomNameParams.setMargins(40, 45, 40, 0);

                tvSeats.setGravity(Gravity.CENTER);
                tvSeats.setVisibility(View.GONE);

                RelativeLayout.LayoutParams seatCountParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                seatCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                seatCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                seatCountParams.setMargins(0, 0, 0, 40);


                // Tablets get 25 sp labels; on phones the name label is set to wrap over several
                // lines.
                int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

                if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    //For Tablet
                    tvRoomName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    tvSeats.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                } else {
                    tvRoomName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    tvRoomName.setSingleLine(false);
                    tvRoomName.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                }
                tvRoomName.setText(RoomName);
                tvSeats.setText(SeatCount + " " + getResources().getString(R.string.Seats));
                tvRoomName.setBackgroundResource(R.drawable.name_textview_rounded_corner);
                tvSeats.setBackgroundResource(R.drawable.name_textview_rounded_corner);

                if (isNotAvailable) {
                    tvRoomName.setTextColor(getResources().getColor(R.color.red));
                    tvSeats.setTextColor(getResources().getColor(R.color.red));
                    marker.setBackgroundResource(R.drawable.redborder);


                } else {
                    tvRoomName.setTextColor(getResources().getColor(R.color.lightgreen));
                    tvSeats.setTextColor(getResources().getColor(R.color.lightgreen));
                    marker.setBackgroundResource(R.drawable.greenborder);
                }

                marker.addView(tvRoomName, roomNameParams);
                marker.addView(tvSeats, seatCountParams);
                marker.setTag(RoomID);
                // Tagged with the room id so that onClick can find the room; the activity handles
                // the click.
                marker.setOnClickListener(this);
                View Marker = getTileView().addMarker(marker, Roomsize[0], Roomsize[1], Point[0], Point[1], null, null);
                // Stored by room id; moveToMarker callers and showRoomDetails look markers up
                // here.
                level.put(RoomID, Marker);
            }
        }
    }

    /**
     * Logs an analytics event for the tapped room, named by its floor, and stops at the first room
     * with that id; an id that is not in the latest list logs nothing.
     */
    public void logMapviewEvent(Integer position) {
        if (mLatestRoomList != null && mLatestRoomList.size() > 0) {
            for (RoomModel mRoom : mLatestRoomList) {
                // position is unboxed here, so the room ids are compared by value.
                if (position == mRoom.getRoom_id()) {
                    if (FloorNumber == 0) {//Level 0
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), mRoom.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.MapViewLVL0), articleParams);
                    } else if (FloorNumber == 1) {//Level 1
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), mRoom.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.MapViewLVL1), articleParams);
                    } else {//Level 2
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put(getResources().getString(R.string.RoomName), mRoom.getRoom_name());
                        CommonUtils.logFlurryEvent(getResources().getString(R.string.MapViewLVL2), articleParams);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Toggles the details panel for a room and restyles the markers. A tap on the room whose panel
     * is open closes it; any other call opens the panel or keeps it open. Example: tapping A opens
     * the panel with A filled; tapping B keeps it open with B filled and A bordered; tapping B
     * again closes it and leaves previousPosition at 0.
     */
    public void showRoomDetails(Integer position) {
        if (isExpanded && position.equals(previousPosition)) {
            isVisible = false;
            if (isExpanded) {
                collapse(rlRoomMapView);
            } else
                rlRoomMapView.setVisibility(View.GONE);
        } else {
            isVisible = true;
            if (!isExpanded) {
                expand(rlRoomMapView);
            } else {
                rlRoomMapView.setVisibility(View.VISIBLE);
            }
        }

        // Every room in the latest list is restyled, so no earlier selection keeps its filled
        // style.
        if (mLatestRoomList != null && mLatestRoomList.size() > 0) {
            for (RoomModel mRoom : mLatestRoomList) {
                if (position == mRoom.getRoom_id()) {
                    View view = level.get(position);

                    if (mRoom.isNotAvailable()) {
                        if (!isVisible) {
                            selectedPosition = 0;
                            roomModelSelected = null;
                            view.setBackgroundResource(R.drawable.redborder);
                            isRoomSelected = false;
                        } else {
                            selectedPosition = position;
                            roomModelSelected = mRoom;
                            view.setBackgroundResource(R.drawable.redrect);
                            isRoomSelected = true;
                        }
                    } else {
                        if (!isVisible) {
                            selectedPosition = 0;
                            roomModelSelected = null;
                            view.setBackgroundResource(R.drawable.greenborder);
                            isRoomSelected = false;
                        } else {
                            selectedPosition = position;
                            roomModelSelected = mRoom;
                            view.setBackgroundResource(R.drawable.greenrect);
                            isRoomSelected = true;
                        }

                    }

                    tvRoomName.setText(mRoom.getRoom_name());
                    tvCapacity.setText("" + mRoom.getSeat_count());

                    // Busy rooms show the minutes left and a light red name; free rooms hide the
                    // time and use the bold green style.
                    if (mRoom.isNotAvailable()) {
                        tvTime.setText(mRoom.getTimeLeft() + getResources().getString(R.string.m));
                        tvLeft.setText(getResources().getString(R.string.mleft));
                        tvTime.setVisibility(View.VISIBLE);
                        tvLeft.setVisibility(View.VISIBLE);
                        tvRoomName.setTextColor(getResources().getColor(R.color.red_room));
                        Typeface adineuePROTTLight = FontUtils.getTypeface(AvailableRoomSActivity.this, "fonts/adineuePROTT-Light.ttf");
                        tvRoomName.setTypeface(adineuePROTTLight);
                    } else {
                        tvTime.setVisibility(View.GONE);
                        tvLeft.setVisibility(View.GONE);
                        tvRoomName.setTextColor(getResources().getColor(R.color.lightgreen));
                        Typeface adineuePROTTBlack = FontUtils.getTypeface(AvailableRoomSActivity.this, "fonts/adineuePROTT-Black.ttf");
                        tvRoomName.setTypeface(adineuePROTTBlack);
                    }

                } else {
                    View view = level.get(mRoom.getRoom_id());
                    if (mRoom.isNotAvailable())
                        view.setBackgroundResource(R.drawable.redborder);
                    else
                        view.setBackgroundResource(R.drawable.greenborder);
                }
            }
        }
        // previousPosition keeps the room id only while the panel is open, so a later tap on that
        // room closes it.
        previousPosition = position;
        if (!isVisible)
            previousPosition = 0;

    }

    /**
     * Applies the filled style again to the selected room after its marker was rebuilt; nothing
     * happens when no room is selected or the id does not match the model.
     */
    private void retainPreviousStateofRoom(Integer position, RoomModel roomModel) {
        if (roomModel != null && position == roomModel.getRoom_id()) {
            View view = level.get(position);

            if (roomModel.isNotAvailable()) {
                view.setBackgroundResource(R.drawable.redrect);
            } else
                view.setBackgroundResource(R.drawable.greenrect);
        }
    }

    //Animation function to show Slide Up
    public void expand(final View v) {
        // Measures the panel's natural height, starts it at 1 pixel and grows it to that height.
        // The last frame switches to wrap_content so the content can resize later. isExpanded is
        // set before the animation runs, so callers see the new state at once.
        isExpanded = true;
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 4ms per dp
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 4);
        // Duration example: a 300-pixel panel at density 2 is 150 dp, so it opens in 600 ms.
        v.startAnimation(a);
    }

    //Animation function to show Slide Down
    public void collapse(final View v) {
        // Shrinks the panel from its current measured height and hides it on the last frame;
        // expand sets its height again before growing, so the height left over from the last frame
        // does not matter. isExpanded is cleared before the animation runs.
        isExpanded = false;
        final int initialHeight = v.getMeasuredHeight();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 4ms per dp
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 4);
        v.startAnimation(a);
    }

    @Override
    public void onClick(View v) {
        // Every marker carries its id as its tag, so the cast to Integer holds for both rooms and
        // entrances.
        selectedPosition = (Integer) v.getTag();
        switch (selectedPosition) {
            // Entrance markers are not selectable
            case 0:

                break;
            case 1:

                break;
            default:
                // Any other tag is a room id: its details open or toggle, and the tap is logged.
                isFromMeetingLink = false;
                showRoomDetails(selectedPosition);
                logMapviewEvent(selectedPosition);
        }

    }
}
