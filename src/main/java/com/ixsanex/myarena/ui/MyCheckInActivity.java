/*
 * Shows the user's current meeting-room check-in and lets them check out, extend it or share it.
 * Room and check-in records come from DBHelper; a Timer started in onResume refreshes the views
 * and checks expiry every 30 seconds until onPause. Check-out and extension both go through
 * ExtendAndCheckOutRooms as a PUT of the check-in, and the response callbacks update the local
 * database and the parent MainTabAcivity (tab switch, rating dialog, blur backdrop). The isClicked
 * and isDialogVisible flags keep a request or dialog from starting twice. Both dialogs share the
 * dialog field and are shown by BlurAsyncTask once a blurred screenshot of the parent is ready.
 */
package com.ixsanex.myarena.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.myarena.R;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.blur.BlurView;
import com.ixsanex.myarena.utils.circularprogressview.CircularProgressView;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.utils.common.FontUtils;
import com.ixsanex.myarena.utils.common.NetworkUtils;
import com.ixsanex.myarena.webservices.WebServiceConstants;
import com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom.ExtendAndCheckOutResponse;
import com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom.ExtendAndCheckOutRooms;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted inside a MainTabAcivity, because many handlers cast getParent() to that type and
 * a different parent makes the cast throw.
 */
public class MyCheckInActivity extends AppCompatActivity {
    private ImageView imgMeetingRoom;
    private TextView imgDelete,imgEdit;
    private ImageView imgShare;
    private TextView tvMeetingRoom,tvRoomName,tvMinuteValue,tvCheckin,tvMeetingTime,tvCapacity,tvFloor,tvMIN;
    /**
     * Extension length in minutes chosen in the extend dialog. It moves in steps of 15 and is
     * reset to 15 each time the dialog is built.
     */
    private int DefaultMinuteValue=15;
    /**
     * Minutes from CommonUtils.getExtendTime for the current check-in's start and end. A value
     * above 5 enables the extend control, and the dialog's plus button is capped by it.
     */
    private int ExtendTime=0;
    /**
     * Set while the extend dialog is open so a second tap on imgEdit does not build another one.
     * Every dismiss path clears it.
     */
    private boolean isDialogVisible=false;
    private RoomModel mRoomModel=null;
    private CheckInModel mCheckInModel=null;
    /**
     * Guards against sending a check-out or extend request twice. It is cleared when the request
     * finishes, fails, or when no check-in is found.
     */
    private boolean isClicked =false;
    /**
     * Holds whichever dialog, error or extend, was built last. BlurAsyncTask shows this field, so
     * building a new dialog before the task finishes changes what gets shown.
     */
    private Dialog dialog;
    /**
     * Maps a room id to a drawable resource. It is filled by addImagesToHashMap and read in
     * setCheckInDetails to pick the background image.
     */
    private HashMap<Integer, Integer> RoomImages = new HashMap<Integer, Integer>();
    /**
     * Drawable order matters: addImagesToHashMap reads these by index, so inserting an entry
     * shifts every later room's image.
     */
    int myRommImageList[] = new int[]{

            R.drawable.lvl0_9001,
            R.drawable.lvl0_9002,
            R.drawable.lvl0_9003,
            R.drawable.lvl0_9004,
            R.drawable.lvl0_9005,
            R.drawable.lvl0_9006,
            R.drawable.lvl0_9007,
            R.drawable.lvl0_9008,
            R.drawable.lvl1_9009,
            R.drawable.lvl1_9010,
            R.drawable.lvl1_9011,
            R.drawable.lvl1_9012,
            R.drawable.lvl1_9013,
            R.drawable.lvl1_9014,
            R.drawable.lvl1_9015,
            R.drawable.lvl1_9016,
            R.drawable.lvl1_9017,
            R.drawable.lvl1_9018,
            R.drawable.lvl2_9019,
            R.drawable.lvl2_9020,
            R.drawable.lvl2_9021,
            R.drawable.lvl2_9022,
            R.drawable.lvl2_9023,
            R.drawable.lvl2_9024,
            R.drawable.lvl2_9025,
            R.drawable.lvl2_9026,
            R.drawable.pitchll_bgimage,
    };
    /**
     * Replaced in every onResume, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer autUpadteMeetingRemainingTime;
    Context mContext;
    private CircularProgressView progressView;
    private TextView tvCheckedOut;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be bound before onResume runs, since onResume touches tvCheckedOut and
        // the views updated by getChekInS.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_meetingconfirmation);
        mContext=this;
        setTitle("");
        iniActivity();
        // The image map is filled here, before onResume's first refresh looks up a room image.
        addImagesToHashMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic refresh while the activity is not in front; onResume builds a fresh
        // Timer.
        autUpadteMeetingRemainingTime.cancel();
    }
    @Override
    protected void onResume() {
        super.onResume();
        enableControls();
        autUpadteMeetingRemainingTime=new Timer();
        autUpadteMeetingRemainingTime.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the work is posted to the UI
                // thread because it changes views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Expiry runs first, so a finished check-in is deleted before getChekInS
                        // reads the database. If it is deleted, the refresh finds nothing and the
                        // views are left unchanged.
                        checkMeetingExpire();
                        getChekInS();
                    }
                });
            }
        }, 0, 30000);   //(task,Delay,Intervel)
        // Constants.CHECKOUTROOMNAME and CHECKOUTROOMMODEL act as a one-shot hand-off. When set,
        // the banner and rating dialog appear once, and the values are cleared so the next resume
        // does not repeat them.
        if(Constants.CHECKOUTROOMNAME!=null) {
            tvCheckedOut.setText(Constants.CHECKOUTROOMNAME+" "+getResources().getString(R.string.Chekedout));
            tvCheckedOut.setVisibility(View.VISIBLE);
            MainTabAcivity myTabs = (MainTabAcivity) getParent();
            myTabs.showRatingDialog(Constants.CHECKOUTROOMMODEL);
            Constants.CHECKOUTROOMNAME=null;
            Constants.CHECKOUTROOMMODEL=null;
        }else{
            tvCheckedOut.setVisibility(View.GONE);
        }
        // Resets the double-submit guard in case the activity was left while a request was in
        // flight.
        isClicked =false;
        getChekInS();
        scaleBackGround();

    }
    /**
     * Room ids 9001 to 9026 map to array indexes 0 to 25 in order; for example, 9010 maps to index
     * 9. Ids outside 9001 to 9032 have no entry.
     */
    public void addImagesToHashMap(){
        RoomImages.put(9001,myRommImageList[0]);
        RoomImages.put(9002,myRommImageList[1]);
        RoomImages.put(9003,myRommImageList[2]);
        RoomImages.put(9004,myRommImageList[3]);
        RoomImages.put(9005,myRommImageList[4]);
        RoomImages.put(9006,myRommImageList[5]);
        RoomImages.put(9007,myRommImageList[6]);
        RoomImages.put(9008,myRommImageList[7]);
        RoomImages.put(9009,myRommImageList[8]);
        RoomImages.put(9010,myRommImageList[9]);
        RoomImages.put(9011,myRommImageList[10]);
        RoomImages.put(9012,myRommImageList[11]);
        RoomImages.put(9013,myRommImageList[12]);
        RoomImages.put(9014,myRommImageList[13]);
        RoomImages.put(9015,myRommImageList[14]);
        RoomImages.put(9016,myRommImageList[15]);
        RoomImages.put(9017,myRommImageList[16]);
        RoomImages.put(9018,myRommImageList[17]);
        RoomImages.put(9019,myRommImageList[18]);
        RoomImages.put(9020,myRommImageList[19]);
        RoomImages.put(9021,myRommImageList[20]);
        RoomImages.put(9022,myRommImageList[21]);
        RoomImages.put(9023,myRommImageList[22]);
        RoomImages.put(9024,myRommImageList[23]);
        RoomImages.put(9025,myRommImageList[24]);
        RoomImages.put(9026,myRommImageList[25]);
        // Ids 9027 to 9032 all share index 26, the last drawable in myRommImageList.
        RoomImages.put(9027,myRommImageList[26]);
        RoomImages.put(9028,myRommImageList[26]);
        RoomImages.put(9029,myRommImageList[26]);
        RoomImages.put(9030,myRommImageList[26]);
        RoomImages.put(9031,myRommImageList[26]);
        RoomImages.put(9032,myRommImageList[26]);

    }
    /**
     * Reads the single stored check-in and, if one exists, redraws the screen from it and its
     * room. When none is stored nothing changes. The local mRoomModel shadows the field; the field
     * is set inside setCheckInDetails.
     */
    public void  getChekInS(){
        CheckInModel mCheckin=DBHelper.getInstance(this).getCheckIns();
        RoomModel mRoomModel=null;
        if(mCheckin!=null) {
            mRoomModel=DBHelper.getInstance(this).getRoom(mCheckin.getRoom_id());
            setCheckInDetails(mRoomModel,mCheckin);// Update The Checkin details
        }
    }

    /**
     * Handles the end of a check-in. If the room is still marked unavailable and its end time has
     * passed, it deletes the check-in, frees the room, moves the parent to tab 1 and shows the
     * rating dialog. If the room is already marked available, the check-in is simply deleted.
     */
    private void checkMeetingExpire(){
        CheckInModel mCheckin=DBHelper.getInstance(this).getCheckIns();
        RoomModel mRoomModel=null;
        Date endTime;
        if(mCheckin!=null) {
            mRoomModel=DBHelper.getInstance(this).getRoom(mCheckin.getRoom_id());
            if(mRoomModel.isNotAvailable() ){
                endTime=CommonUtils.getDate(mCheckin.getEnd_time());
                long TimeInMillis = CommonUtils.getTimeLeftinLong(endTime);
                // The long time-left value is cast to int before the comparison, so zero or any
                // negative remainder counts as expired.
                if ((int)TimeInMillis <=0 ) {
                    // reset rooms details
                    DBHelper.getInstance(this).deleteCheckIn(mCheckin);
                    // The availability string and the boolean flag are both reset, then the room
                    // is written back under its floor number.
                    mRoomModel.setAvailability(getResources().getString(R.string.YES));
                    mRoomModel.setIsNotAvailable(false);
                    DBHelper.getInstance(this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.getTabHost().setCurrentTab(1);// Change Tab Setting
                    myTabs.selectTabColour();
                    myTabs.showRatingDialog(mRoomModel);
                    // Closes an extend dialog the parent may be showing, since the meeting it
                    // would extend is gone.
                    myTabs.hideExtendDialog();
                }
            }else{
                // reset rooms details
                DBHelper.getInstance(this).deleteCheckIn(mCheckin);
            }
        }
    }
    /**
     * Caches the room and check-in in the fields that sharing and the extend dialog read, then
     * fills the labels. It also persists the current time-left text back into the room record.
     */
    private void setCheckInDetails(RoomModel mRoom,CheckInModel mCheckin){
        mRoomModel=mRoom;
        mCheckInModel=mCheckin;
        tvRoomName.setText(mRoom.getRoom_name());
        tvCapacity.setText("" + mRoom.getSeat_count());
        Date meetingEndTime=CommonUtils.getDate(mCheckin.getEnd_time());
        String meetingTimeLeft=CommonUtils.getTimeLeft(meetingEndTime);
        tvMeetingTime.setText(CommonUtils.getTimeString(meetingEndTime));
        // getTimeLeft returns minutes as a string. A negative value is not shown or saved, leaving
        // the previous number on screen; a non-numeric string makes parseInt throw
        // NumberFormatException.
        if(Integer.parseInt(meetingTimeLeft) >= 0){
            tvMinuteValue.setText(meetingTimeLeft);
            mRoomModel.setTimeLeft(meetingTimeLeft);
            DBHelper.getInstance(this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
        }
        Date StartTime=CommonUtils.getDate(mCheckin.getStart_time());
        // Recomputed on every refresh, so the extend control follows the current start/end pair.
        // After an extension the new end time changes this value.
        ExtendTime=(int)CommonUtils.getExtendTime(StartTime,meetingEndTime);
        // The room id must be one of the keys added in addImagesToHashMap for the lookup to yield
        // a resource id.
        imgMeetingRoom.setBackgroundResource(RoomImages.get(mRoom.getRoom_id()));
        // Above 5 minutes the extend label is fully opaque and clickable; otherwise it is disabled
        // and drawn at half opacity.
        if(ExtendTime >5){
            imgEdit.setEnabled(true);
            imgEdit.setClickable(true);
            imgEdit.setAlpha(1.0f);
        }else{
            imgEdit.setEnabled(false);
            imgEdit.setClickable(false);
            imgEdit.setAlpha(0.5f);
        }
        // Floor 0 and 1 get their own strings; every other floor number shows the second-floor
        // string.
        if(mRoom.getFloornumber()==0) {
            tvFloor.setText(getResources().getString(R.string.GF));
        }else if(mRoom.getFloornumber()==1){
            tvFloor.setText(getResources().getString(R.string.FirstFloor));
        }else{
            tvFloor.setText(getResources().getString(R.string.SecondFloor));
        }
    }
    private void scaleBackGround(){
        // Scales the background from 100% to 120% on both axes over 5 seconds, and fillAfter keeps
        // it enlarged.
        ScaleAnimation fade_in = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f);
        fade_in.setDuration(5000);     // animation duration in milliseconds
        fade_in.setFillAfter(true);    // If fillAfter is true, the transformation that this animation performed will persist when it is finished.
        imgMeetingRoom.startAnimation(fade_in);    // Set animation to your ImageView
    }
    /**
     * Binds the views and wires the three actions: check-out, share and extend. The progress
     * spinner and checked-out banner start hidden.
     */
    private void iniActivity(){
        imgMeetingRoom=(ImageView)findViewById(R.id.imgMeetingRoom);
        imgDelete=(TextView)findViewById(R.id.imgDelete);
        imgShare=(ImageView)findViewById(R.id.imgShare);
        imgEdit=(TextView)findViewById(R.id.imgEdit);
        tvMinuteValue=(TextView)findViewById(R.id.tvMinute);
        tvMeetingRoom=(TextView)findViewById(R.id.tvMeetingRoom);
        tvRoomName=(TextView)findViewById(R.id.tvRoomName);
        tvCheckin=(TextView)findViewById(R.id.tvCheckin);
        tvCapacity=(TextView)findViewById(R.id.tvCapacity);
        tvFloor=(TextView)findViewById(R.id.tvFloor);
        tvMeetingTime=(TextView)findViewById(R.id.tvMeetingTime);
        tvMIN=(TextView)findViewById(R.id.tvMIN);
        progressView=(CircularProgressView)findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        tvCheckedOut=(TextView)findViewById(R.id.tvCheckOut);
        tvCheckedOut.setVisibility(View.GONE);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.CancelReservation), null);
                // Offline taps only show the parent's network dialog and never touch isClicked.
                if (NetworkUtils.isNetworkConnectionAvailable(MyCheckInActivity.this)) {
                    // Controls stay disabled until the request callback calls enableControls. If
                    // no check-in is stored, only the flag is reset and the controls stay disabled
                    // until the next onResume.
                    if (isClicked == false) {
                        isClicked = true;
                        disableControls();
                        CheckInModel mCheckin = DBHelper.getInstance(MyCheckInActivity.this).getCheckIns();
                        if (mCheckin != null) {
                            checkoutMeetingRoomService(mCheckin);
                        } else
                            isClicked = false;
                    }
                } else {
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.shownNetworkDialog();
                }
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.ShareReservation), null);
                shareMeetingDetails();
            }
        });
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.ExtendReservation), null);
                // ExtendTime is checked again here because enableControls can make imgEdit
                // clickable even when the refresh had disabled it.
                if(ExtendTime >5) {
                    if (isDialogVisible == false) {
                        isDialogVisible = true;
                        createMeetingRoomDialog();
                    }
                }
            }
        });
    }

    /**
     * To Create Error Dialog
     */
    private void showErrorDialog(String ErrorHeder,String Error,String btnStatus){

        // Builds the full-screen error dialog. Tapping the backdrop, pressing OK or pressing Back
        // each hides the parent's blur, dismisses the dialog and clears isDialogVisible.
        dialog = new Dialog(mContext, R.style.AppTheme);
        /** Disabling the title bar */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**Making the dialog overlay in screen */
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.setContentView(R.layout.error_dialog);
        /**Setting animations for enter and exit dialog */
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Dimming is removed because the parent's blurred screenshot is used as the backdrop
        // instead.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);// user can press outside of screen also to close popup,
        /**Setting the Controls */
        TextView tvErrorHeader=(TextView)dialog.findViewById(R.id.tvErrorHeader);
        TextView tvError=(TextView)dialog.findViewById(R.id.tvError);
        Button btnOK=(Button)dialog.findViewById(R.id.btnOK);
        RelativeLayout rlOutSide=(RelativeLayout)dialog.findViewById(R.id.rlMain);
        tvErrorHeader.setText(ErrorHeder);
        tvError.setText(Error);
        btnOK.setText(btnStatus);
        /**End */
        /**Search all fonts */
        Typeface adineuePROTTBlack= FontUtils.getTypeface(this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular= FontUtils.getTypeface(this, "fonts/AdihausDIN-Regular.ttf");
        /**Setting Fonts for different controls */
        tvErrorHeader.setTypeface(adineuePROTTBlack);
        tvError.setTypeface(AdihausDINRegular);
        btnOK.setTypeface(adineuePROTTBlack);
        /**Setting click event for dialog */
        rlOutSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabAcivity myTabs = (MainTabAcivity) getParent();
                myTabs.hideBlurBackGround();
                dialog.dismiss();
                isDialogVisible=false;
            }
        });
        /**Setting click event for button */
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabAcivity myTabs = (MainTabAcivity) getParent();
                myTabs.hideBlurBackGround();
                dialog.dismiss();
                isDialogVisible=false;
            }
        });
        /**To intercept back button event in back button */
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.hideBlurBackGround();
                    dialog.dismiss();
                    isDialogVisible=false;

                }
                // Returning true consumes every key event while the dialog is up, not only Back.
                return true;
            }
        });
        dialog.setTitle("");
        // The dialog is not shown here; BlurAsyncTask shows it after the blurred backdrop is
        // prepared, or without one if that fails.
        new BlurAsyncTask().execute();
    }
    /**
     * Call webservice for check out a meeting
     */
    private void checkoutMeetingRoomService(final CheckInModel mCurrent){
        // Checks out by sending the check-in with its end time replaced by
        // CommonUtils.getEndTime(). The passed model is changed before the request, and
        // extendMeeting uses the same call path.
        progressView.setVisibility(View.VISIBLE);
        String EndTime= CommonUtils.getEndTime();
        mCurrent.setEnd_time(EndTime);
        ExtendAndCheckOutRooms.getInstance(this).putExtendorCheckoutRooms(mContext, "https://api.example/MyArenaREST/rest/checkin/" + mCurrent.getCheckin_id(),mCurrent, new ExtendAndCheckOutResponse() {
            @Override
            public void onSuccess(String response) {
                // Only the exact SUCCESS_ROOMCHECKOUT string counts as success. Any other body is
                // handled like a network error.
                if(response.equals(WebServiceConstants.SUCCESS_ROOMCHECKOUT)) {

                    DBHelper.getInstance(MyCheckInActivity.this).deleteCheckIn(mCurrent);
                    // Reloads the room from the database, so the update below works on the stored
                    // record rather than on the field cache.
                    RoomModel mRoomModel = DBHelper.getInstance(MyCheckInActivity.this).getRoom(mCurrent.getRoom_id());
                    mRoomModel.setAvailability(getResources().getString(R.string.YES));
                    mRoomModel.setIsNotAvailable(false);
                    DBHelper.getInstance(MyCheckInActivity.this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    // Moves the parent to tab 1, refreshes the tab colours and asks for a rating
                    // of the room just left.
                    myTabs.getTabHost().setCurrentTab(1);// Change Tab Setting
                    myTabs.selectTabColour();
                    myTabs.showRatingDialog(mRoomModel);
                    isClicked = false;
                    // Cancels the notification that extendMeeting may have scheduled for this
                    // check-in.
                    CommonUtils.cancelANotification(MyCheckInActivity.this);
                    progressView.setVisibility(View.GONE);
                    enableControls();
                }else{
                    progressView.setVisibility(View.GONE);
                    isClicked = false;
                    enableControls();
                    showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
                }
            }
            @Override
            public void onError(VolleyError error) {
                progressView.setVisibility(View.GONE);
                isClicked = false;
                enableControls();
                showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
            }
        });
    }

    /**
     * Sharing the Meeting Details
     */
    @JavascriptInterface
    public  void shareMeetingDetails(){
        // Needs mRoomModel from an earlier refresh; without one there is nothing to share. The
        // link carries the room's QR code value.
        if (mRoomModel == null)
            return;
        // The share link is Constants.MEETINGLINK followed by the room's QR code value.
        String meetingLinkAndroid = Constants.MEETINGLINK+mRoomModel.getQrCode();//Android deep linking
        // HTML body: the meeting text from messageContent, an underlined link to the room, and a
        // sign-off. Html.fromHtml later turns it into styled text for EXTRA_TEXT.
        String mailBody=messageContent()+"<html>" +
                "<body>" +
                "&#32;&#32;&#32;" +
                "<b><font color=#27CCC8><u><a href="+meetingLinkAndroid+" >Find meeting room on map</a></u>" +
                "</font></b><br/><br/>Cheers!</body></html>";
        Intent sendmail = new Intent(Intent.ACTION_SEND);
        sendmail.setType("text/plain");
        sendmail.putExtra(Intent.EXTRA_SUBJECT, "You are invited for a meeting");
        sendmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
        // Builds a chooser around the email intent and adds a plain-text variant as an extra
        // initial intent for one messaging package. Installed senders are discovered by querying a
        // bare text/plain ACTION_SEND intent.
        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(sendmail, "Share meeting Info");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the package, so we can set it on the Intent.
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Packages matching the first two name checks are set as sendmail's target package;
            // each match overwrites the previous one.
            if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                sendmail.setPackage(packageName);
            } else if (packageName.contains("com.whatsapp")) {
                // Make a Labeled Intent for WhatsApp
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName,
                        ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,messageContentWhatsApp()+Html.fromHtml(meetingLinkAndroid));
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentList.add(new LabeledIntent(intent, packageName, ri
                        .loadLabel(pm), ri.icon));
            }
        }
        // The collected intents appear in the chooser next to the targets of sendmail through
        // EXTRA_INITIAL_INTENTS.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }
    /**
     * To Building the Message content
     */
    private String messageContent(){
        // Builds the HTML greeting with room name, floor text and start-to-end times. It reads
        // mRoomModel and mCheckInModel, so both must have been set by setCheckInDetails;
        // shareMeetingDetails only checks mRoomModel.
        String meetingInfo="";
        String meeting="",floorNumber="",meetingTime="";
        if(mRoomModel.getFloornumber()==0) {
            floorNumber="Ground Floor";
        }else if(mRoomModel.getFloornumber()==1){
            floorNumber="First Floor";
        }else{
            floorNumber="Second Floor";
        }
        meeting="You are invited for a meeting at "+mRoomModel.getRoom_name()+" room, "+floorNumber+".";
        meetingTime="Meeting time: "+CommonUtils.getDateTimeOfMeeting(mCheckInModel.getStart_time())
                +" to "+CommonUtils.getDateTimeOfMeeting(mCheckInModel.getEnd_time());
        meetingInfo="Hey<br/><br/>"+meeting+meetingTime+"<br/><br/>";
        return meetingInfo;
    }
    /**
     * Same content as messageContent but as plain text with line breaks instead of HTML tags, for
     * the intent that is not rendered through Html.fromHtml.
     */
    private String messageContentWhatsApp(){
        String meetingInfo="";
        String meeting="",floorNumber="",meetingTime="";
        if(mRoomModel.getFloornumber()==0) {
            floorNumber="Ground Floor";
        }else if(mRoomModel.getFloornumber()==1){
            floorNumber="First Floor";
        }else{
            floorNumber="Second Floor";
        }
        meeting="You are invited for a meeting at "+mRoomModel.getRoom_name()+" room, "+floorNumber+".";
        meetingTime="Meeting time: "+CommonUtils.getDateTimeOfMeeting(mCheckInModel.getStart_time())
                +" to "+CommonUtils.getDateTimeOfMeeting(mCheckInModel.getEnd_time());
        meetingInfo=meeting+"\n"+meetingTime+"\n\n";
        return meetingInfo;
    }

    /**
     * To create a Meeting Room Dialog
     */
    private void createMeetingRoomDialog(){
        // Builds the extend dialog with a 15-minute stepper capped by ExtendTime. Reserve sends
        // the extension; close, the backdrop and Back just dismiss it. Like the error dialog, it
        // is shown later by BlurAsyncTask.
        dialog = new Dialog(mContext, R.style.AppTheme);
        /** Disabling the title bar */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**Making the dialog overlay in screen */
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.setContentView(R.layout.dialog_meetingroom);
        /**Setting animations for enter and exit dialog */
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);// user can press outside of screen also to close popup,
        /**Setting the Controls */
        Button btnReserve=(Button)dialog.findViewById(R.id.btnReserve);
        RelativeLayout rlClose=(RelativeLayout)dialog.findViewById(R.id.rlClose);
        // These locals shadow the activity fields of the same names, so only the dialog's own
        // views are changed here.
        TextView tvMIN=(TextView)dialog.findViewById(R.id.tvMIN);
        TextView tvMinuteValue=(TextView)dialog.findViewById(R.id.tvMinuteValue);
        ImageButton imgPlus=(ImageButton)dialog.findViewById(R.id.btnPlus);
        ImageButton imgMinus=(ImageButton)dialog.findViewById(R.id.btnMinus);
        TextView tvMeetingRoom=(TextView)dialog.findViewById(R.id.tvMeetingRoom);
        TextView tvRoomName=(TextView)dialog.findViewById(R.id.tvRoomName);
        TextView tvCapacity=(TextView)dialog.findViewById(R.id.tvCapacity);
        TextView tvBookingDuration=(TextView)dialog.findViewById(R.id.tvBookingDuration);
        RelativeLayout rlOutSide=(RelativeLayout)dialog.findViewById(R.id.rlMain);
        btnReserve.setText(getResources().getString(R.string.EXTEND));
        tvBookingDuration.setText(getResources().getString(R.string.EXTENDBOOKING));
        /**End */
        /**Search all fonts */
        Typeface adineuePROTTBlack= FontUtils.getTypeface(this, "fonts/adineuePROTT-Black.ttf");
        Typeface adineuePROTTLight= FontUtils.getTypeface(this, "fonts/adineuePROTT-Light.ttf");
        Typeface AdihausDINBold= FontUtils.getTypeface(this, "fonts/AdihausDIN-Bold.ttf");
        Typeface AdihausDINRegular= FontUtils.getTypeface(this, "fonts/AdihausDIN-Regular.ttf");
        /**Setting Fonts for different controls */
        btnReserve.setTypeface(adineuePROTTBlack);
        tvMIN.setTypeface(AdihausDINRegular);
        tvMinuteValue.setTypeface(adineuePROTTBlack);
        tvMeetingRoom.setTypeface(adineuePROTTLight);
        tvRoomName.setTypeface(adineuePROTTBlack);
        tvCapacity.setTypeface(AdihausDINBold);
        tvBookingDuration.setTypeface(adineuePROTTBlack);
        /**Set the control values  */
        if(mRoomModel!=null){
            tvRoomName.setText(mRoomModel.getRoom_name());
            tvCapacity.setText(""+mRoomModel.getSeat_count());
        }
        DefaultMinuteValue=15;
        tvMinuteValue.setText(""+DefaultMinuteValue);
        // The stepper starts at its 15-minute minimum, so minus starts disabled. If ExtendTime is
        // 15 or less, plus is disabled too and only 15 can be sent.
        imgMinus.setEnabled(false);
        if(ExtendTime <=15){
            imgPlus.setEnabled(false);
        }
        /**Click events */
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.DurationControl), getResources().getString(R.string.plus));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Bookingduration), articleParams);
                // Trace with ExtendTime 45: 15 to 30 (both buttons enabled), then 30 to 45, which
                // equals ExtendTime and disables plus. A tap when the value is already at or above
                // ExtendTime just disables plus.
                if(DefaultMinuteValue < ExtendTime) {
                    DefaultMinuteValue = DefaultMinuteValue + 15;
                    tvMinuteValue.setText("" + DefaultMinuteValue);
                    imgMinus.setEnabled(true);
                    imgPlus.setEnabled(true);
                    if(DefaultMinuteValue ==ExtendTime){
                        imgPlus.setEnabled(false);
                    }
                }else{
                    imgPlus.setEnabled(false);
                }
            }
        });
        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.DurationControl), getResources().getString(R.string.minus));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Bookingduration), articleParams);
                // Mirror of plus: steps down by 15 and disables minus when the value reaches 15.
                // For example, 45 becomes 30, then 15, where minus turns off.
                if(DefaultMinuteValue >15) {
                    DefaultMinuteValue = DefaultMinuteValue - 15;
                    tvMinuteValue.setText("" + DefaultMinuteValue);
                    imgMinus.setEnabled(true);
                    imgPlus.setEnabled(true);
                    if(DefaultMinuteValue ==15){
                        imgMinus.setEnabled(false);
                    }
                }else{
                    imgMinus.setEnabled(false);
                }
            }
        });
        /**To intercept back button event in back button */
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes the dialog and also resets isClicked, then returns true so the key
                // is not passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                    isClicked = false;
                    dialog.dismiss();
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.hideBlurBackGround();
                    isDialogVisible=false;
                }
                return true;
            }
        });
        // When online and not already busy, Reserve pushes the stored check-in's end time forward
        // by DefaultMinuteValue minutes and sends it. The dialog is closed right away without
        // waiting for the response.
        btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnectionAvailable(MyCheckInActivity.this)) {
                    if (isClicked == false) {
                        isClicked = true;
                        disableControls();
                        CheckInModel mCheckin=DBHelper.getInstance(MyCheckInActivity.this).getCheckIns();
                        if(mCheckin!=null) {
                            // Get Checkin end time
                            Date EndTime = CommonUtils.getDate(mCheckin.getEnd_time());
                            // Added Minutes with check in end time
                            String Time = CommonUtils.extendEndTime(EndTime, DefaultMinuteValue);
                            // Set to new End Time
                            mCheckin.setEnd_time(Time);
                            // Update Checkin Rooms
                            extendMeeting(mCheckin);
                            MainTabAcivity myTabs = (MainTabAcivity) getParent();
                            myTabs.hideBlurBackGround();
                            dialog.dismiss();
                            isDialogVisible=false;
                        }else {
                            // No stored check-in: the flag is reset, but the controls disabled
                            // above stay disabled and the dialog stays open.
                            isClicked = false;
                        }
                    }
                } else {
                    // Offline: the dialog is closed and replaced by the parent's network dialog,
                    // leaving isClicked untouched.
                    isDialogVisible=false;
                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.hideBlurBackGround();
                    dialog.dismiss();
                    myTabs.shownNetworkDialog();
                }
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                isDialogVisible=false;
                MainTabAcivity myTabs = (MainTabAcivity) getParent();
                myTabs.hideBlurBackGround();
                dialog.dismiss();
            }
        });
        rlOutSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                isDialogVisible=false;
                MainTabAcivity myTabs = (MainTabAcivity) getParent();
                myTabs.hideBlurBackGround();
                dialog.dismiss();
            }
        });
        dialog.setTitle("");
        new BlurAsyncTask().execute();
    }

    /**
     * To call check in webservice for updating new End time
     */
    private void extendMeeting(final CheckInModel mModel){
        // Sends the extended check-in. On the literal success code it saves the new end time
        // locally, redraws the screen, may schedule a notification, and stores the new time-left
        // on the room record.
        progressView.setVisibility(View.VISIBLE);
        ExtendAndCheckOutRooms.getInstance(this).putExtendorCheckoutRooms(mContext,"https://api.example/MyArenaREST/rest/checkin/"+mModel.getCheckin_id(),mModel, new ExtendAndCheckOutResponse() {
            @Override
            public void onSuccess(String response) {
                // Success is detected by comparing the body with this fixed code string. Any other
                // body falls to the error branch, and the local end time is left unchanged.
                if(response.equals("MA_204")){
                    DBHelper.getInstance(MyCheckInActivity.this).updateCHEKINROOM(mModel);
                    // Redraws from the database, which also recomputes ExtendTime from the new end
                    // time.
                    getChekInS();// To call Get checkins from DB and set values to controls
                    progressView.setVisibility(View.GONE);
                    isClicked = false;
                    // A notification is scheduled for every extension length except 120 minutes.
                    if(DefaultMinuteValue !=120) {
                        CommonUtils.sceduleANotification(mModel, MyCheckInActivity.this);
                    }
                    // Recomputes the time left from the new end time and stores it on the room, so
                    // other screens reading the room record see the extended meeting.
                    RoomModel mRoomModel = DBHelper.getInstance(MyCheckInActivity.this).getRoom(mModel.getRoom_id());
                    Date EndTime = CommonUtils.getDate(mModel.getEnd_time());
                    String TimeLeft = CommonUtils.getTimeLeft(EndTime);
                    mRoomModel.setTimeLeft(TimeLeft);
                    DBHelper.getInstance(MyCheckInActivity.this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                    enableControls();
                }else{
                    progressView.setVisibility(View.GONE);
                    isClicked = false;
                    enableControls();
                    showErrorDialog(getResources().getString(R.string.Ohooh),getResources().getString(R.string.RequestFailed),getResources().getString(R.string.OK));
                }
            }
            @Override
            public void onError(VolleyError error) {
                progressView.setVisibility(View.GONE);
                isClicked = false;
                enableControls();
                showErrorDialog(getResources().getString(R.string.Ohooh),getResources().getString(R.string.RequestFailed),getResources().getString(R.string.OK));
            }
        });

    }

    /**
     * To Call extend dialog from the other class
     */
    public void showExtendDialog(){
        // Refreshes first, so the cached room and ExtendTime are current before the dialog reads
        // them. This entry point does not check or set isDialogVisible.
        getChekInS();
        createMeetingRoomDialog();
    }

    /**
     * To Disable the controls
     */
    private void disableControls(){
        // Blocks all three actions while a request is running.
        imgDelete.setEnabled(false);
        imgShare.setEnabled(false);
        imgEdit.setEnabled(false);
        imgDelete.setClickable(false);
        imgShare.setClickable(false);
        imgEdit.setClickable(false);
    }
    /**
     * To Enable the controls
     */
    private void enableControls(){
        // Unconditionally re-enables edit as well; setCheckInDetails applies the ExtendTime rule
        // again on the next refresh.
        imgDelete.setEnabled(true);
        imgShare.setEnabled(true);
        imgEdit.setEnabled(true);
        imgDelete.setClickable(true);
        imgShare.setClickable(true);
        imgEdit.setClickable(true);
    }

    /**
     * Handling the device back press event
     */
    @Override
    public void onBackPressed() {
        // Back handling is delegated to the parent tab activity instead of finishing this one.
        MainTabAcivity myTabs = (MainTabAcivity) getParent();
        myTabs.deviceBackPress();
    }
    /**Extract and blur the content for Background */
    class BlurAsyncTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result=null;
            try {
                // Any failure during capture or blur is caught below and leaves the result null.
                Bitmap tempResult = CommonUtils.takeScreenShot(((MainTabAcivity)getParent()).findViewById(R.id.layout_main));
                if(tempResult!=null) {
                    // The screenshot is passed to BlurView.apply with strength 12.
                    result = BlurView.apply(MyCheckInActivity.this, tempResult, 12);
                    return result;
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // The dialog is shown in both branches; the only difference is whether the parent gets
            // a blurred backdrop.
            if(b!=null) {
                dialog.show();
                Drawable draw = new BitmapDrawable(getResources(), b);
                MainTabAcivity myTabs = (MainTabAcivity) getParent();
                myTabs.showBlurBackGround(draw);
            }else{
                dialog.show();
            }
        }
    }
}
