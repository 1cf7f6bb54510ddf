/*
 * Hosts three embedded activities in a tab bar (available rooms at tab 0, scan at tab 1, my
 * check-ins at tab 2) and sends deep links, extend requests and broadcasts to whichever one must
 * act. While resumed, it marks the app as foreground in shared preferences, listens for the
 * INTENTID broadcast and runs a one-minute timer that refreshes room lists and expires the stored
 * check-in. Every decision rereads the check-in from DBHelper. selectTabColour must run after the
 * tabs exist, because it styles their indicator views and installs the click and tab-change
 * listeners. The tab tags also serve as the LocalActivityManager ids used to reach the rooms
 * activity.
 */
package com.ixsanex.myarena.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsanex.myarena.R;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.BuildingModel;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.utils.common.FontUtils;
import com.ixsanex.myarena.utils.common.MyArenaApp;
import com.ixsanex.myarena.utils.common.NetworkUtils;
import com.ixsanex.myarena.utils.views.SwipeDismissTouchListener;
import com.ixsanex.myarena.webservices.MyArenaFactory;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabAcivity extends TabActivity {
    TabHost tabHost;
    /**
     * Tag of the tab now shown, updated by the tab-change listener. When there is no check-in, the
     * check-in tab's click handler uses it to pick which tab shows its info text. It starts as the
     * literal "SCAN", which is compared against R.string.SCAN.
     */
    String TabID = "SCAN";
    /**
     * Counts back presses since the last tab change, and deviceBackPress exits on the second one.
     * Only onTabChanged resets it, so the second press still exits after the exit banner has
     * vanished.
     */
    private int backPressCounter = 0;
    /**
     * Created anew in each onResume and cancelled in onPause, since a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer autoUpdate;
    /**
     * Registered for the INTENTID action in onResume and unregistered in onPause. It shows the
     * extend banner and then refreshes the check-in list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showExtendDialog();
            try {
                // The cast holds only when the check-in tab is current; otherwise it throws and
                // the catch just prints the stack trace.
                MyCheckInActivity myActivity = (MyCheckInActivity) getCurrentActivity();
                myActivity.getChekInS();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        Intent intent = getIntent();
        Uri data = intent.getData();
        tabHost = getTabHost();
        // The indicators are custom views built in addTab, so the default strip and dividers are
        // turned off.
        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.getTabWidget().setDividerDrawable(null);
        // The tabs must exist before the deep link or the extend check switches tabs and casts
        // getCurrentActivity.
        setTabs();
        openMapFromMailLink(data);
        if (intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            // Bundle.getInt yields 0 for a missing key, so only an explicit EXTEND of 1 starts the
            // extend check.
            if (b.getInt(Constants.EXTEND) == 1) {
                checkMeetingcanExtend();
            }
        }
    }

    /**
     * Handles a link whose host equals MEETINGHOST. It switches to the rooms tab so that
     * getCurrentActivity returns that activity, then opens the map for the link's single path
     * segment. For example, a path of /A1 gives the segments [A1], so showMap receives "A1"; with
     * zero or several segments only the tab switch happens.
     */
    private void openMapFromMailLink(Uri data) {
        if (data != null) {
            String uRI = data.getHost();
            List<String> paths = data.getPathSegments();
            if (uRI.equals(Constants.MEETINGHOST)) {
                tabHost.setCurrentTab(0);
                AvailableRoomSActivity myActivity = (AvailableRoomSActivity) getCurrentActivity();
                if (paths != null && paths.size() == 1) {
                    myActivity.showMap(paths.get(0));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        FlurryAgent.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");
        // The analytics session opened here is closed in onStop, so it covers the period while the
        // screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Decides what an extend request leads to, based on the stored check-in. A positive time left
     * before its end time opens the check-in tab and its extend dialog. Zero or less means the
     * meeting is over: the scan tab shows the rating dialog for the room and the check-in is
     * deleted. With no check-in, it only selects the scan tab.
     */
    private void checkMeetingcanExtend() {
        CheckInModel mCheckin = DBHelper.getInstance(this).getCheckIns();
        if (mCheckin != null) {
            RoomModel mRoomModel;
            Date EndTime = CommonUtils.getDate(mCheckin.getEnd_time());
            // Narrowed to int; only its sign is used below.
            int TimeLeft = (int) CommonUtils.getTimeLeftinLong(EndTime);

            if (TimeLeft > 0) {
                tabHost.setCurrentTab(2);
                MyCheckInActivity myActivity = (MyCheckInActivity) getCurrentActivity();
                myActivity.showExtendDialog();
            } else {
                tabHost.setCurrentTab(1);
                mRoomModel = DBHelper.getInstance(this).getRoom(mCheckin.getRoom_id());
                // This cast relies on the tab switch just above, which makes the scan activity
                // current.
                QRcodeScanActivity myActivity = (QRcodeScanActivity) getCurrentActivity();
                myActivity.createRatingRoomDialog(mRoomModel);
                // Deleted after the rating dialog is created, so later calls find no check-in and
                // do not offer it again.
                DBHelper.getInstance(this).deleteCheckIn(mCheckin);
            }
        } else {
            // No check-in left, so there is no room to rate
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * Called every minute by the timer and before a click on the check-in tab is handled. It acts
     * only on a stored check-in. If its room is still marked not available and the end time has
     * passed, it shows the rating dialog on the scan tab, deletes the check-in, marks the room
     * available with the YES string and saves it for its floor. It then refreshes the tab styling
     * and hides the extend banner. If the room is already available, the check-in is deleted
     * without a rating.
     */
    private void checkMeetingExpire() {
        CheckInModel mCheckin = DBHelper.getInstance(this).getCheckIns();
        if (mCheckin != null) {
            RoomModel mRoomModel = DBHelper.getInstance(this).getRoom(mCheckin.getRoom_id());
            if (mRoomModel.isNotAvailable()) {
                Date EndTime = CommonUtils.getDate(mCheckin.getEnd_time());
                int TimeLeft = (int) CommonUtils.getTimeLeftinLong(EndTime);
                if (TimeLeft <= 0) {
                    /** Delete Previous checkin and put user to Input rating activity **/
                    tabHost.setCurrentTab(1);
                    QRcodeScanActivity myActivity = (QRcodeScanActivity) getCurrentActivity();
                    myActivity.createRatingRoomDialog(mRoomModel);
                    DBHelper.getInstance(this).deleteCheckIn(mCheckin);
                    mRoomModel.setAvailability(getResources().getString(R.string.YES));
                    mRoomModel.setIsNotAvailable(false);
                    DBHelper.getInstance(this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                    // Restyles the tabs now that no check-in exists, which greys the check-in tab
                    // and hides its info icon.
                    selectTabColour();
                    hideExtendDialog();
                }

            } else {
                /** Room is available again, so drop the stale checkin **/
                DBHelper.getInstance(this).deleteCheckIn(mCheckin);
            }
        }
    }

    /**
     * sets tabs.
     */
    private void setTabs() {

        // The order of these calls fixes the indices used throughout: rooms 0, scan 1, check-ins
        // 2. The scan tab has an empty sub-label, so addTab hides its subtitle.
        addTab(getResources().getString(R.string.AVAILABLEROOMS), getResources().getString(R.string.ROOMS),
                AvailableRoomSActivity.class);
        addTab(getResources().getString(R.string.SCAN), "", QRcodeScanActivity.class);
        addTab(getResources().getString(R.string.MYCHECKINS), getResources().getString(R.string.ROOM),
                MyCheckInActivity.class);
        // Scan is the starting tab.
        tabHost.setCurrentTab(1);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a new intent with no extras is ignored, including its data URI. With
        // extras present but EXTEND not equal to 1, the URI is tried as a map link.
        if (intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            if (b.getInt(Constants.EXTEND) == 1) {
                checkMeetingcanExtend();
            } else {
                Uri data = intent.getData();
                openMapFromMailLink(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The FORGROUND flag is true from onResume until onPause; commit writes it synchronously
        // before the method continues.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREFRENCEFILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.FORGROUND, true);
        editor.commit();
        registerReceiver(broadcastReceiver, new IntentFilter(Constants.INTENTID));
        autoUpdate = new Timer();
        // The task starts at once and repeats every 60000 ms, i.e. every minute. Timer runs it on
        // a background thread, so the work is posted to the UI thread, because it touches views
        // and embedded activities.
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (NetworkUtils.isNetworkConnectionAvailable(MainTabAcivity.this)) {
                            // The rooms activity is looked up by its tab tag in the
                            // LocalActivityManager rather than through getCurrentActivity, so the
                            // lookup does not depend on the current tab.
                            AvailableRoomSActivity activity = ((AvailableRoomSActivity) getLocalActivityManager()
                                    .getActivity(getResources().getString(R.string.AVAILABLEROOMS)));
                            // Requests the room list for 1 and then for 2. With no network neither
                            // request is made, but the expiry check below still runs.
                            activity.loadAvailableRoomsService(1);
                            activity.loadAvailableRoomsService(2);
                        }
                        checkMeetingExpire();
                    }
                });
            }
        }, 0, 60000);
        // Restyles the tabs and reinstalls the tab listeners on every resume, so any check-in
        // change made while paused is shown.
        selectTabColour();
    }

    /**
     * Passes fetched buildings to the rooms activity, found by its tab tag, which stores them
     * under buildingID.
     */
    public void updateDB(ArrayList<BuildingModel> mBuildingList, int buildingID) {
        AvailableRoomSActivity activity = ((AvailableRoomSActivity) getLocalActivityManager().getActivity(
                getResources().getString(R.string.AVAILABLEROOMS)));
        activity.addToDB(mBuildingList, buildingID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREFRENCEFILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.FORGROUND, false);
        editor.commit();
        unregisterReceiver(broadcastReceiver);
        // Stops the refresh timer and cancels outstanding requests tagged HTTPTAG, so no refresh
        // runs while the screen is paused.
        autoUpdate.cancel();
        MyArenaFactory.getInstance(this).cancelPendingRequests(Constants.HTTPTAG);
    }

    /**
     * Rebuilds the tab appearance from scratch and reinstalls the check-in tab's click handler and
     * the tab-change listener. Every tab is first set to unselected, with the scan title larger
     * (24 against 12) because that tab has no subtitle. The current tab is then whitened and
     * underlined. Finally the check-in tab is greyed, even if current, and its info icon hidden
     * when no check-in exists; with a check-in, the icon shows at half opacity.
     */
    public void selectTabColour() {
        CheckInModel mCheckin = DBHelper.getInstance(this).getCheckIns();
        /* Reset every tab to the unselected appearance */
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            /* current items */
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            tv.setTextColor(this.getResources().getColor(R.color.unselectwhite));
            TextView key = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tvLine);
            key.setVisibility(View.INVISIBLE);

            if (i == 1) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_24));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
            }

            /* Sub-Text change appearance */
            tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.sub_title);
            tv.setTextColor(this.getResources().getColor(R.color.unselectwhite));

        }

        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.title);
        tv.setTextColor(this.getResources().getColor(R.color.white));

        TextView tv1 = (TextView) tabHost.getCurrentTabView().findViewById(R.id.sub_title);
        tv1.setTextColor(this.getResources().getColor(R.color.white));
        TextView key = (TextView) tabHost.getCurrentTabView().findViewById(R.id.tvLine);
        key.setVisibility(View.VISIBLE);
        /* Check-in tab items */

        if (mCheckin == null) {
            TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.title);
            tv2.setTextColor(this.getResources().getColor(R.color.unselectwhite));

            TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.sub_title);
            tv3.setTextColor(this.getResources().getColor(R.color.unselectwhite));
            ImageView imgInfo = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imgInfo);
            imgInfo.setVisibility(View.GONE);
        }
        if (mCheckin != null) {
            ImageView imgInfo = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imgInfo);
            imgInfo.setVisibility(View.VISIBLE);
            imgInfo.setAlpha(0.5f);
        }
        // Replaces the default tab switch for the check-in tab. Expired check-ins are cleared
        // first. If one remains, the tab opens; otherwise the user stays on the rooms or scan tab,
        // chosen by TabID, and that activity shows its info text. When TabID already names the
        // check-in tab and there is no check-in, nothing happens.
        getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CommonUtils.logFlurryEvent(getResources().getString(R.string.CheckedinRooms), null);
                checkMeetingExpire();
                CheckInModel mCheckin = DBHelper.getInstance(MainTabAcivity.this).getCheckIns();
                if (mCheckin != null) {
                    tabHost.setCurrentTab(2);
                } else {
                    if (TabID.equals(getResources().getString(R.string.AVAILABLEROOMS))) {
                        tabHost.setCurrentTab(0);
                        AvailableRoomSActivity myActivity = (AvailableRoomSActivity) getCurrentActivity();
                        myActivity.showInfoText();
                    }
                    if (TabID.equals(getResources().getString(R.string.SCAN))) {
                        tabHost.setCurrentTab(1);
                        QRcodeScanActivity myActivity = (QRcodeScanActivity) getCurrentActivity();
                        myActivity.showInfoText();
                    }
                }
            }
        });

        // Runs on every tab switch, including switches made in code.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                CheckInModel mCheckin = DBHelper.getInstance(MainTabAcivity.this).getCheckIns();
                // A tab switch restarts the two-press exit sequence.
                backPressCounter = 0;
                TabID = tabId;
                if (TabID.equals(getResources().getString(R.string.AVAILABLEROOMS))) {
                    CommonUtils.logFlurryEvent(getResources().getString(R.string.AvailableRooms), null);
                    // The first visit to the rooms tab while the firstLaunch flag is set clears
                    // the flag and opens the building selector. onDestroy sets the flag again, so
                    // this repeats for each new instance of this activity.
                    if (MyArenaApp.getSharedPreferenceBooleanValue(MainTabAcivity.this, "firstLaunch", true)) {
                        MyArenaApp.setSharedPreferenceBooleanValue(MainTabAcivity.this, "firstLaunch", false);
                        ((AvailableRoomSActivity) getCurrentActivity()).setBuildingSelector(true);
                    }
                }
                // Same reset as in selectTabColour, but the title sizes are left unchanged.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
                    tv.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.unselectwhite));

                    TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.sub_title);
                    tv1.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.unselectwhite));

                    TextView key = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tvLine);
                    key.setVisibility(View.INVISIBLE);
                }

                TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.title);
                tv.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.white));

                TextView tv1 = (TextView) tabHost.getCurrentTabView().findViewById(R.id.sub_title);
                tv1.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.white));
                TextView key = (TextView) tabHost.getCurrentTabView().findViewById(R.id.tvLine);
                key.setVisibility(View.VISIBLE);
                // With a check-in, the info icon is fully opaque only while the check-in tab is
                // current, and half opaque otherwise.
                if (mCheckin != null) {
                    if (TabID.equals(getResources().getString(R.string.MYCHECKINS))) {
                        ImageView imgInfo = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imgInfo);
                        imgInfo.setVisibility(View.VISIBLE);
                        imgInfo.setAlpha(1.0f);
                    } else {
                        ImageView imgInfo = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imgInfo);
                        imgInfo.setVisibility(View.VISIBLE);
                        imgInfo.setAlpha(0.5f);
                    }
                } else {
                    ImageView imgInfo = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.imgInfo);
                    imgInfo.setVisibility(View.GONE);
                }

                // Without a check-in, the check-in tab stays grey even when it has just been
                // selected.
                if (mCheckin == null) {
                    TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.title);
                    tv2.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.unselectwhite));

                    TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.sub_title);
                    tv3.setTextColor(MainTabAcivity.this.getResources().getColor(R.color.unselectwhite));
                }

            }
        });

    }

    /**
     * Setting Tab Methods
     **/
    private void addTab(String labelId, String subLabel, Class<?> c) {
        // The label also serves as the tab tag, which TabHost uses as the id of the embedded
        // activity.
        Intent intent = new Intent(this, c);
        TabHost.TabSpec spec = tabHost.newTabSpec(labelId);

        // Inflated with the tab widget as parent but not attached, so the widget's layout
        // parameters apply when TabHost adds the view.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        TextView sub_title = (TextView) tabIndicator.findViewById(R.id.sub_title);
        Typeface adineuePROTTBlack = FontUtils.getTypeface(this, "fonts/adineuePROTT-Black.ttf");
        Typeface adineuePROTTLight = FontUtils.getTypeface(this, "fonts/adineuePROTT-Light.ttf");

        title.setTypeface(adineuePROTTBlack);
        sub_title.setTypeface(adineuePROTTLight);
        // An empty sub-label removes the subtitle from the layout instead of leaving a blank line.
        if (!subLabel.equals("")) {
            sub_title.setText(subLabel);
        } else {
            sub_title.setVisibility(View.GONE);
        }

        ImageView imgInfo = (ImageView) tabIndicator.findViewById(R.id.imgInfo);
        // The info icon starts hidden; selectTabColour shows it once a check-in exists.
        imgInfo.setVisibility(View.GONE);
        title.setText(labelId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * Assumes the scan tab is current; from any other tab the cast fails.
     */
    public void showRatingDialog(RoomModel mRoomModel) {
        QRcodeScanActivity myActivity = (QRcodeScanActivity) getCurrentActivity();
        myActivity.createRatingRoomDialog(mRoomModel);
    }

    /**
     * Shows the given drawable on the full-screen blur view; hideBlurBackGround hides it again.
     */
    public void showBlurBackGround(Drawable drawable) {
        ImageView rlBlur = (ImageView) findViewById(R.id.rlBlur);
        rlBlur.setBackgroundDrawable(drawable);
        rlBlur.setVisibility(View.VISIBLE);
    }

    public void hideBlurBackGround() {
        ImageView rlBlur = (ImageView) findViewById(R.id.rlBlur);
        rlBlur.setVisibility(View.GONE);
    }

    public void hideExtendDialog() {
        RelativeLayout extendMeetingLayout = (RelativeLayout) findViewById(R.id.rlExtendMessage);
        extendMeetingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the no-internet banner with its try-again text for 5000 ms. showExitMessage uses the
     * same banner with different text.
     */
    public void shownNetworkDialog() {
        final RelativeLayout rlNoInternet = (RelativeLayout) findViewById(R.id.rlNoInternet);
        TextView tvNoInternet = (TextView) findViewById(R.id.tvNoInternet);
        TextView tvTryAgain = (TextView) findViewById(R.id.tvTryAgain);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular = FontUtils.getTypeface(this, "fonts/AdihausDIN-Regular.ttf");

        tvTryAgain.setTypeface(adineuePROTTBlack);
        tvNoInternet.setTypeface(AdihausDINRegular);

        rlNoInternet.setVisibility(View.VISIBLE);
        tvTryAgain.setVisibility(View.VISIBLE);
        tvNoInternet.setText(getResources().getString(R.string.NoNetwrokConnection));
        rlNoInternet.postDelayed(new Runnable() {

            public void run() {
                rlNoInternet.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Shows the extend banner only if a check-in is stored, starting the message with the room
     * name when the room is found. The banner hides itself after 60000 ms and then refreshes the
     * check-in list if that tab is current. Tapping it hides it and runs the extend check; swiping
     * dismisses it.
     */
    public void showExtendDialog() {
        final RelativeLayout extendMeetingLayout = (RelativeLayout) findViewById(R.id.rlExtendMessage);
        TextView tvExtend = (TextView) findViewById(R.id.tvExtendMessage);
        Typeface AdihausDINRegular = FontUtils.getTypeface(this, "fonts/AdihausDIN-Regular.ttf");
        tvExtend.setTypeface(AdihausDINRegular);
        CheckInModel checkIns = DBHelper.getInstance(this).getCheckIns();
        if (checkIns != null) {
            RoomModel roomModel = DBHelper.getInstance(this).getRoom(checkIns.getRoom_id());
            if (roomModel != null) {
                // If the room is not found, the text keeps whatever it held before.
                tvExtend.setText(roomModel.getRoom_name() + " " + getResources().getString(R.string.ExtendMessage));
            }
            extendMeetingLayout.setVisibility(View.VISIBLE);
            // Each call posts a new delayed hide and refresh; posts from earlier calls are not
            // removed.
            extendMeetingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    extendMeetingLayout.setVisibility(View.GONE);
                    try {
                        MyCheckInActivity myActivity = (MyCheckInActivity) getCurrentActivity();
                        myActivity.getChekInS();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 60000);

            extendMeetingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extendMeetingLayout.setVisibility(View.GONE);
                    checkMeetingcanExtend();
                }
            });

            extendMeetingLayout.setOnTouchListener(new SwipeDismissTouchListener(extendMeetingLayout, null,
                    new SwipeDismissTouchListener.OnDismissCallback() {
                        @Override
                        public void onDismiss(View view, Object token) {
                            extendMeetingLayout.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    /**
     * The first press shows the exit banner and the second finishes the activity; further presses
     * before a tab change do nothing more.
     */
    public void deviceBackPress() {
        backPressCounter++;
        if (backPressCounter == 1) {
            showExitMessage();
        } else if (backPressCounter == 2) {
            finish();
        }
    }

    public void showExitMessage() {
        // Uses the no-internet banner with the try-again text hidden and a fixed exit prompt, then
        // hides it after 2000 ms.
        final RelativeLayout rlNoInternet = (RelativeLayout) findViewById(R.id.rlNoInternet);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeNoInternetID);
        TextView tvNoInternet = (TextView) findViewById(R.id.tvNoInternet);
        TextView tvTryAgain = (TextView) findViewById(R.id.tvTryAgain);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular = FontUtils.getTypeface(this, "fonts/AdihausDIN-Regular.ttf");

        tvTryAgain.setTypeface(adineuePROTTBlack);
        tvNoInternet.setTypeface(AdihausDINRegular);
        rlNoInternet.setVisibility(View.VISIBLE);
        tvTryAgain.setVisibility(View.GONE);
        tvNoInternet.setText("Tap again to exit.");
        rlNoInternet.postDelayed(new Runnable() {

            public void run() {
                rlNoInternet.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets firstLaunch again, so the next instance opens the building selector on its first
        // visit to the rooms tab.
        MyArenaApp.setSharedPreferenceBooleanValue(this, "firstLaunch", true);
    }
}
