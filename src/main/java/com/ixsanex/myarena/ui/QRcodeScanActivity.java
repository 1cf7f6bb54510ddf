/*
 * Runs a QR scanner screen that books meeting rooms and sits inside a parent tab activity, reached
 * through getParent(). Each decoded code is matched to a room in the local database. The room's
 * building is then reloaded from the web service, and checkQrCode chooses between an error, a
 * warning about an existing check-in, or the booking dialog. Reserving posts a check-in; if one is
 * already stored, the old room is checked out first and the new booking is saved. All dialogs
 * share the single dialog field, the isDialogVisible and isClicked flags, and a handler/runnable
 * pair that BlurAsyncTask creates once the dialog is shown. The scanner stays paused while a
 * dialog is up and resumes when it closes.
 */
package com.ixsanex.myarena.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsanex.myarena.R;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.BuildingModel;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RatingModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.blur.BlurView;
import com.ixsanex.myarena.utils.circularprogressview.CircularProgressView;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;
import com.ixsanex.myarena.utils.common.FontUtils;
import com.ixsanex.myarena.utils.common.NetworkUtils;
import com.ixsanex.myarena.utils.views.ExtendedEditText;
import com.ixsanex.myarena.webservices.WebServiceConstants;
import com.ixsanex.myarena.webservices.checkinmeetingroom.CheckInResponse;
import com.ixsanex.myarena.webservices.checkinmeetingroom.CheckInRooms;
import com.ixsanex.myarena.webservices.comment_rating_meetingroom.RateRooms;
import com.ixsanex.myarena.webservices.comment_rating_meetingroom.RatingResponse;
import com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom.ExtendAndCheckOutResponse;
import com.ixsanex.myarena.webservices.extend_ckeckout_meetingroom.ExtendAndCheckOutRooms;
import com.ixsanex.myarena.webservices.getmeetingrooms.MeetingResponse;
import com.ixsanex.myarena.webservices.getmeetingrooms.MeetingRooms;
import com.android.volley.VolleyError;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scanner's torch listener so the flashlight icon follows the real torch state,
 * even when the idle timer or onResume turns the torch off.
 */
public class QRcodeScanActivity extends AppCompatActivity implements CompoundBarcodeView.TorchListener {
    private CompoundBarcodeView barcodeView;
    private View tvBox;
    private ImageView switchFlashlightButton;
    private CircularProgressView progressView;

    private Context mContext;
    private Dialog dialog = null;
    private RelativeLayout rlClose;
    private Button btnReserve;
    private TextView tvMIN, tvMinuteValue, tvRoomName, tvCapacity;
    private ImageButton imgMinus, imgPlus;
    private boolean isTorchOn = false;
    /**
     * DefaultMinuteValue is the booking length in minutes; it is reset to 60 for each booking
     * dialog and moves in steps of 15 between 15 and 120. Count is the rating comment's length.
     * ErrorCount counts checkout answers during the retry loop.
     */
    private int DefaultMinuteValue = 60, Count = 0, ErrorCount = 0;
    /**
     * Last star value from the rating bar; together with Count it decides whether the submit
     * button is shown.
     */
    private float Rating = 0.0f;
    /**
     * isClicked blocks a second check-in or rating request until the answer arrives.
     * isDialogVisible stops onResume from restarting the camera under an open dialog and is
     * checked by the auto-close runnable. isWarningVisible is false while the info text is
     * animating. isFetchRequestDone allows only one room fetch at a time.
     */
    private boolean isClicked = false, isDialogVisible = false, isWarningVisible = true, isFetchRequestDone = true;
    /**
     * Both are recreated by BlurAsyncTask each time a dialog is shown; the runnable closes the
     * dialog 180000 ms (three minutes) later, and dialog interactions re-post it to restart that
     * wait.
     */
    private Handler handler;
    private Runnable runnable;
    private TextView tvInfo, tvScanStatus;
    /**
     * Room found by the latest checkQrCode run; its name is used when the check-in service answers
     * with the conflict code.
     */
    private RoomModel conflictedRoomModel;
    /**
     * Pending one-minute timer that turns the torch off, or null when none is running.
     */
    private CountDownTimer flashTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // iniActivity must run before decoding starts because the callback writes to tvScanStatus
        // and tvBox, which it looks up. The callback field is already set when the object is
        // built, so decodeContinuous gets a non-null listener and sends every decoded code to
        // barcodeResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);
        mContext = QRcodeScanActivity.this;
        isTorchOn = false;
        setTitle("");
        iniActivity();
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setTorchListener(this);
        barcodeView.decodeContinuous(callback);
    }

    /**
     * Pausing stops decoding, so no new results arrive while a dialog or request is handling the
     * current one.
     */
    public void scanPause() {
        barcodeView.pause();
    }

    public void scanResume() {
        barcodeView.resume();
    }

    // initialise the activity
    private void iniActivity() {
        // The status text starts as Scanning and the progress spinner stays hidden until a
        // check-in or rating request is sent.
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvScanStatus = (TextView) findViewById(R.id.tvStatus);
        tvScanStatus.setText(getResources().getString(R.string.Scanning));
        tvBox = findViewById(R.id.tvBox);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);

        switchFlashlightButton = (ImageView) findViewById(R.id.switch_flashlight);
        switchFlashlightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Flash), null);
                // hasFlash checks whether the device has a flash, not whether the torch is on;
                // devices without one get an error dialog, which also pauses the scanner.
                if (hasFlash()) {
                    if (!isTorchOn) {
                        barcodeView.setTorchOn();
                        isTorchOn = true;
                        // Turning the torch on replaces any pending timer with a fresh 60 s one.
                        // Turning it off leaves the old timer running, but its onFinish does
                        // nothing once isTorchOn is false.
                        cancelFlashTimer();
                        setIdleFlashOffTimer();
                    } else {
                        barcodeView.setTorchOff();
                        isTorchOn = false;
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.Unsupported), getResources().getString(R.string.Devicedoesnotsupportflash), getResources().getString(R.string.OK));
                }
            }
        });
    }

    // animations on textview
    private void startBlinkAnimation(View view) {
        // Fades the view out over 500 ms and back in, forever; onResume starts this on the scan
        // frame each time.
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation indefinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        view.startAnimation(animation);
    }

    // callback on scanning qr code
    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            // A decoded code cancels the idle torch timer so the torch stays as it is while the
            // result is handled; restartBarcodeScanner starts a new timer if scanning goes on.
            cancelFlashTimer();
            // With no network the scanner is not paused, so decoding continues while the parent
            // shows its network dialog.
            if (NetworkUtils.isNetworkConnectionAvailable(QRcodeScanActivity.this)) {
                scanPause();
                tvScanStatus.setText(getResources().getString(R.string.Success));
                tvBox.setBackgroundResource(R.drawable.green_scanframe);
                String qrCode = result.getText().trim();
                // The room is looked up by the trimmed QR text before any network call; its
                // building id picks which building to reload.
                RoomModel roomModel = DBHelper.getInstance(QRcodeScanActivity.this).getRoomWithQR(qrCode);
                // Only one room fetch runs at a time. fetchDataForRoomBooking sets this flag again
                // when its answer or error arrives.
                if (isFetchRequestDone) {
                    isFetchRequestDone = false;
                    fetchDataForRoomBooking(roomModel);
                }
            } else
                ((MainTabAcivity) getParent()).shownNetworkDialog();

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    // reloading data to check room availability on scan of qr code
    public void fetchDataForRoomBooking(final RoomModel roomModel) {

        // Loads every meeting room of the scanned room's building. If the list is non-empty, the
        // parent writes it to the database for that building, and then checkQrCode reads the fresh
        // state; a null or empty list just restarts scanning. On a network error the scanner stays
        // paused until the error dialog is closed.
        final int buildingID = roomModel.getBuildingID();
        MeetingRooms.getInstance(QRcodeScanActivity.this).getMeetingRooms(QRcodeScanActivity.this, "https://booking.example/MyArenaREST/rest/meetingrooms/building/", buildingID, new MeetingResponse() {

            @Override
            public void onSuccess(ArrayList<BuildingModel> mBuildingList) {
                // The flag is cleared before anything else so a later scan can start a new fetch
                // even if the steps below fail.
                isFetchRequestDone = true;
                if (mBuildingList != null && mBuildingList.size() > 0) {
                    ((MainTabAcivity) getParent()).updateDB(mBuildingList, buildingID);
                    checkQrCode(roomModel.getRoom_id());
                } else
                    restartBarcodeScanner();
            }

            @Override
            public void onError(VolleyError error) {
                isFetchRequestDone = true;
                showErrorDialog(getResources().getString(R.string.network_error), getResources().getString(R.string.network_error_message), getResources().getString(R.string.OK));

            }

        });
    }

    // Check if the room qr code is correct and room is available else show error
    // if room is available show booking window for the room
    private void checkQrCode(int roomID) {
        // Reads rooms with getAllRooms(10, 0); the scanned room must appear in that list to be
        // booked. A null or empty list, room id 0, or a room not in the list all just restart
        // scanning with a red frame.
        ArrayList<RoomModel> mRoomList = DBHelper.getInstance(QRcodeScanActivity.this).getAllRooms(10, 0);
        if (mRoomList != null)
            if (mRoomList.size() > 0) {
                // The analytics event is logged only when the room list is non-empty.
                CommonUtils.logFlurryEvent(getResources().getString(R.string.ScanQRcode), null);
                if (roomID != 0) {
                    RoomModel mRoomModel = checkRoomAvailable(mRoomList, roomID);
                    // Stored even when null, so a later conflict message always refers to the
                    // latest room checked here.
                    conflictedRoomModel = mRoomModel;
                    if (mRoomModel != null) {
                        if (mRoomModel.isNotAvailable()) {
                            tvScanStatus.setText(getResources().getString(R.string.Scanning));
                            tvBox.setBackgroundResource(R.drawable.red_scanframe);
                            showErrorDialog(getResources().getString(R.string.RoomUnavailable), mRoomModel.getRoom_name() + " " + getResources().getString(R.string.roomalreadybooked), getResources().getString(R.string.OK));
                        } else {
                            // A stored check-in means the user already holds a room, so a warning
                            // is shown first; if the user continues, the old room is checked out
                            // after the new check-in succeeds. Either way the new model starts
                            // with check-in id 0 and this room's id, and its times are filled in
                            // when Reserve is pressed.
                            CheckInModel mCheckin = DBHelper.getInstance(QRcodeScanActivity.this).getCheckIns();
                            if (mCheckin != null) {
                                tvScanStatus.setText(getResources().getString(R.string.Scanning));
                                tvBox.setBackgroundResource(R.drawable.red_scanframe);
                                CheckInModel mCheckInModel = new CheckInModel();
                                mCheckInModel.setCheckin_id(0);
                                mCheckInModel.setRoom_id(roomID);
                                showWarningDialog(getResources().getString(R.string.already_checked_in_warning), mCheckInModel, mRoomModel);
                            } else {
                                CheckInModel mCheckInModel = new CheckInModel();
                                mCheckInModel.setCheckin_id(0);
                                mCheckInModel.setRoom_id(roomID);
                                createMeetingRoomDialog(mCheckInModel, mRoomModel);
                            }

                        }
                    } else
                        restartBarcodeScanner();
                }
                // else show red frame and start scanning again with current
                // flash mode
                else
                    restartBarcodeScanner();

            }

            else
                restartBarcodeScanner();
        else
            restartBarcodeScanner();

    }

    private void restartBarcodeScanner() {
        // Used for every scan result that does not open a dialog: decoding resumes, the frame
        // turns red, the status goes back to Scanning and the 60 s torch timer restarts.
        scanResume();
        tvScanStatus.setText(getResources().getString(R.string.Scanning));
        tvBox.setBackgroundResource(R.drawable.red_scanframe);
        cancelFlashTimer();
        setIdleFlashOffTimer();
    }

    // Find the id of the room with the given qr code, 0 if none
    private int getRoomID(String qrCode, ArrayList<RoomModel> mRoomList) {
        // Linear search where the first matching code wins; a null qrCode returns 0 without
        // looking. For example, codes "A" and "B" with qrCode "B" give the second room's id.
        int roomID = 0;
        if (qrCode != null) {
            for (RoomModel mRoom : mRoomList) {
                if (mRoom.getQrCode().equals(qrCode)) {
                    roomID = mRoom.getRoom_id();
                    break;
                }
            }
        }
        return roomID;
    }

    // Check room is available or not
    private RoomModel checkRoomAvailable(ArrayList<RoomModel> mRoomList, int roomID) {
        // Returns the first room whose id matches, or null; it does not check availability, which
        // checkQrCode does with isNotAvailable.
        RoomModel mRoomModel = null;
        for (RoomModel mRoom : mRoomList) {
            if (mRoom.getRoom_id() == roomID) {
                mRoomModel = mRoom;
                break;
            }

        }
        return mRoomModel;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume restarts it.
        barcodeView.pause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resets the retry counter and double-tap guard, and clears the checked-out room that a
        // successful check-in stored in Constants.
        ErrorCount = 0;
        isClicked = false;
        Constants.CHECKOUTROOMNAME = null;
        Constants.CHECKOUTROOMMODEL = null;

        // The torch is forced off on return, and the icon follows through onTorchOff.
        if (hasFlash() && isTorchOn) {
            barcodeView.setTorchOff();
            isTorchOn = false;
        }
        // A dialog still marked visible keeps scanning paused; it resumes when that dialog closes.
        if (!isDialogVisible)
            barcodeView.resume();
        tvBox.setBackgroundResource(R.drawable.red_scanframe);
        startBlinkAnimation(tvBox);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach the activity.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onTorchOn() {
        // Runs for every torch change reported by the scanner view, whoever caused it.
        switchFlashlightButton.setImageResource(R.drawable.flash_on);
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setImageResource(R.drawable.flash_off);
    }

    // show room reservation dialog
    private void createMeetingRoomDialog(final CheckInModel mCheckInModel, final RoomModel mRoomModel) {
        // Builds the booking dialog but does not show it; BlurAsyncTask shows it after blurring
        // the screen. This method neither pauses the scanner nor dismisses an earlier dialog: its
        // callers have already paused scanning (barcodeResult directly, the warning's Continue
        // button through scanPause).
        isDialogVisible = true;

        // A full-screen dialog with a translucent background; dimming is turned off because the
        // blurred screenshot behind it serves as the backdrop.
        dialog = new Dialog(mContext, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.setContentView(R.layout.dialog_meetingroom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);

        btnReserve = (Button) dialog.findViewById(R.id.btnReserve);
        rlClose = (RelativeLayout) dialog.findViewById(R.id.rlClose);
        tvMIN = (TextView) dialog.findViewById(R.id.tvMIN);
        tvMinuteValue = (TextView) dialog.findViewById(R.id.tvMinuteValue);
        imgPlus = (ImageButton) dialog.findViewById(R.id.btnPlus);
        imgMinus = (ImageButton) dialog.findViewById(R.id.btnMinus);
        tvRoomName = (TextView) dialog.findViewById(R.id.tvRoomName);
        tvCapacity = (TextView) dialog.findViewById(R.id.tvCapacity);

        // The root layout of the dialog; a tap on it closes the booking window like the close
        // button.
        RelativeLayout rlOutSide = (RelativeLayout) dialog.findViewById(R.id.rlMain);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/adineuePROTT-Black.ttf");
        btnReserve.setTypeface(adineuePROTTBlack);
        if (mRoomModel != null) {
            tvRoomName.setText(mRoomModel.getRoom_name());
            tvCapacity.setText("" + mRoomModel.getSeat_count());
        }
        // Reset for each dialog so an earlier choice is not carried over.
        DefaultMinuteValue = 60;
        tvMinuteValue.setText("" + DefaultMinuteValue);

        // increase time for 15 min
        imgPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.DurationControl), getResources().getString(R.string.plus));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Bookingduration), articleParams);
                // Capped at 120: from 60, four taps give 75, 90, 105 and 120, and plus is then
                // disabled. Every tap restarts the three-minute auto-close.
                if (DefaultMinuteValue < 120) {
                    DefaultMinuteValue = DefaultMinuteValue + 15;
                    tvMinuteValue.setText("" + DefaultMinuteValue);
                    imgMinus.setEnabled(true);
                    imgPlus.setEnabled(true);

                    if (DefaultMinuteValue == 120) {
                        imgPlus.setEnabled(false);
                    }
                } else
                    imgPlus.setEnabled(false);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 180000);

            }
        });

        // decrease time for 15 min
        imgMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put(getResources().getString(R.string.DurationControl), getResources().getString(R.string.minus));
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Bookingduration), articleParams);

                // Floor of 15: from 60, taps give 45, 30 and 15, and minus is then disabled.
                // Either button re-enables the other.
                if (DefaultMinuteValue > 15) {
                    DefaultMinuteValue = DefaultMinuteValue - 15;
                    tvMinuteValue.setText("" + DefaultMinuteValue);

                    imgPlus.setEnabled(true);
                    imgMinus.setEnabled(true);
                    if (DefaultMinuteValue == 15) {
                        imgMinus.setEnabled(false);
                    }
                } else
                    imgMinus.setEnabled(false);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 180000);

            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back closes the window and resumes scanning. The listener returns true for every
                // key, so the dialog consumes all keys, not only back.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                    scanResume();
                    tvScanStatus.setText(getResources().getString(R.string.Scanning));
                    tvBox.setBackgroundResource(R.drawable.red_scanframe);
                    dialog.dismiss();
                    handler.removeCallbacks(runnable);
                    ((MainTabAcivity) getParent()).hideBlurBackGround();
                    isDialogVisible = false;
                }
                return true;
            }
        });

        
        btnReserve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.check_in_button), null);
                // Disabled at once so repeated taps cannot send a second request; isClicked is a
                // second guard. The button is re-enabled only on the offline path or when a
                // check-in answer arrives.
                btnReserve.setEnabled(false);
                btnReserve.setClickable(false);
                if (NetworkUtils.isNetworkConnectionAvailable(QRcodeScanActivity.this)) {
                    if (!isClicked) {
                        isClicked = true;
                        dialog.dismiss();
                        handler.removeCallbacks(runnable);
                        ((MainTabAcivity) getParent()).hideBlurBackGround();
                        // isDialogVisible stays true while the request runs, so onResume will not
                        // restart the camera before the answer. The end time is computed from the
                        // chosen minutes, and no previous check-in is passed.
                        progressView.setVisibility(View.VISIBLE);
                        String StartTime = CommonUtils.getStartTime();
                        String EndTime = CommonUtils.getEndTime(DefaultMinuteValue);
                        mCheckInModel.setStart_time(StartTime);
                        mCheckInModel.setEnd_time(EndTime);
                        callCheckinRoomService(mCheckInModel, null);
                    }
                } else {
                    // Offline: everything is closed, scanning resumes, the parent shows its
                    // network dialog and the button works again.
                    tvScanStatus.setText(getResources().getString(R.string.Scanning));
                    tvBox.setBackgroundResource(R.drawable.red_scanframe);
                    ((MainTabAcivity) getParent()).hideBlurBackGround();
                    dialog.dismiss();
                    handler.removeCallbacks(runnable);
                    isDialogVisible = false;
                    handler.removeCallbacks(runnable);
                    scanResume();
                    ((MainTabAcivity) getParent()).shownNetworkDialog();
                    btnReserve.setEnabled(true);
                    btnReserve.setClickable(true);
                }
            }
        });

        // on Click on screen close popup
        rlOutSide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the close button: resume scanning, reset the frame, remove the
                // blur, dismiss, cancel the auto-close.
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                scanResume();
                tvScanStatus.setText(getResources().getString(R.string.Scanning));
                tvBox.setBackgroundResource(R.drawable.red_scanframe);
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                isDialogVisible = false;
            }
        });

        // on Click on Close
        rlClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.logFlurryEvent(getResources().getString(R.string.Closereservationwindow), null);
                scanResume();
                tvScanStatus.setText(getResources().getString(R.string.Scanning));
                tvBox.setBackgroundResource(R.drawable.red_scanframe);
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                isDialogVisible = false;

            }
        });

        dialog.setTitle("");
        new BlurAsyncTask().execute();

    }

    // show rating dialog
    public void createRatingRoomDialog(final RoomModel mRoomModel) {
        // Closes any current dialog first, resets the star value and text length, and pauses
        // scanning. Submit stays hidden until there is a rating above 0 or some comment text.
        dismissDialog();
        isDialogVisible = true;
        Rating = 0.0f;
        Count = 0;

        scanPause();

        dialog = new Dialog(mContext, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvRate = (TextView) dialog.findViewById(R.id.tvRATE);
        final TextView tvRoom = (TextView) dialog.findViewById(R.id.tvRoomName);
        final RatingBar rbRatingRoom = (RatingBar) dialog.findViewById(R.id.ContentRatingBar);
        final ExtendedEditText etRating = (ExtendedEditText) dialog.findViewById(R.id.etRateText);
        final Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        RelativeLayout rlClose = (RelativeLayout) dialog.findViewById(R.id.rlClose);
        final TextView view = (TextView) dialog.findViewById(R.id.tvLine1);
        final TextView tvTextLength = (TextView) dialog.findViewById(R.id.tvTextLength);
        final TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.rlMain);
        ScrollView mScrollView = (ScrollView) dialog.findViewById(R.id.scrollView);
        final RelativeLayout rlRatingBAR = (RelativeLayout) dialog.findViewById(R.id.rlRatingBAR);

        btnSubmit.setVisibility(View.GONE);

        tvDone.setVisibility(View.GONE);
        tvTextLength.setVisibility(View.GONE);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/AdihausDIN-Regular.ttf");
        tvRate.setTypeface(adineuePROTTBlack);
        tvRoom.setTypeface(adineuePROTTBlack);
        btnSubmit.setTypeface(adineuePROTTBlack);
        etRating.setTypeface(AdihausDINRegular);
        tvDone.setTypeface(adineuePROTTBlack);
        tvTextLength.setTypeface(AdihausDINRegular);
        // This dialog uses the given room's name, and its id is what the rating is sent for.
        tvRoom.setText(mRoomModel.getRoom_name());

        // Hiding keyboard and showing rating layout again
        tvDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etRating.getWindowToken(), 0);
                // Done hides the keyboard and brings the rating bar back, which typing had hidden.
                rlRatingBAR.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.GONE);
                tvTextLength.setVisibility(View.GONE);

            }
        });
        etRating.setOnEditTextImeBackListener(new ExtendedEditText.EditTextImeBackListener() {
            // Backing out of the keyboard restores the same layout as Done.
            public void onImeBack(ExtendedEditText ctrl, String text) {
                rlRatingBAR.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.GONE);
                tvTextLength.setVisibility(View.GONE);
            }
        });

        rbRatingRoom.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Rating = rating;
                // For example, 0 stars and no text hide submit; 3 stars and no text show it;
                // clearing the stars to 0 with 5 characters typed still shows it.
                if (Rating > 0 || Count > 0)
                    btnSubmit.setVisibility(View.VISIBLE);
                else
                    btnSubmit.setVisibility(View.GONE);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 180000);

            }
        });
        etRating.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Count = s.length();
                // Shows how many of 80 characters remain; 12 typed characters show 68. The length
                // is not capped here.
                tvTextLength.setText("" + (80 - s.length()));
                tvDone.setVisibility(View.VISIBLE);
                tvTextLength.setVisibility(View.VISIBLE);

                if (Rating > 0 || Count > 0)
                    btnSubmit.setVisibility(View.VISIBLE);
                else
                    btnSubmit.setVisibility(View.GONE);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 180000);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit hides the rating bar so the text field has room above the keyboard.
                rlRatingBAR.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // A tap on the scroll area closes the rating dialog without sending anything.
        mScrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                isDialogVisible = false;
                scanResume();

            }
        });
        rlClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                isDialogVisible = false;
                scanResume();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MainTabAcivity) getParent()).hideBlurBackGround();
                    dialog.dismiss();
                    handler.removeCallbacks(runnable);
                    isDialogVisible = false;
                    scanResume();
                }
                // Returns false, so keys pass on for normal handling, unlike the other dialogs,
                // which consume every key.
                return false;

            }
        });
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the rating bar's current value and the comment text for this room.
                // Offline, the flags are cleared, scanning resumes and the parent shows its
                // network dialog.
                if (NetworkUtils.isNetworkConnectionAvailable(QRcodeScanActivity.this)) {
                    if (!isClicked) {
                        isClicked = true;
                        ((MainTabAcivity) getParent()).hideBlurBackGround();
                        dialog.dismiss();
                        handler.removeCallbacks(runnable);
                        progressView.setVisibility(View.VISIBLE);

                        RatingModel mRatingModel = new RatingModel();
                        mRatingModel.setRoom_id(mRoomModel.getRoom_id());
                        mRatingModel.setRating(rbRatingRoom.getRating());
                        mRatingModel.setComments(etRating.getText().toString());
                        postRatingOfRoom(mRatingModel);
                    }
                } else {
                    isDialogVisible = false;
                    handler.removeCallbacks(runnable);
                    scanResume();
                    ((MainTabAcivity) getParent()).shownNetworkDialog();
                }

            }
        });
        dialog.setTitle("");
        new BlurAsyncTask().execute();

    }

    private void postRatingOfRoom(RatingModel mRatingModel) {
        // Only a response equal to the expected code string counts as success. Any other string,
        // or a network error, shows the request-failed dialog. Every path clears isClicked and
        // isDialogVisible, hides the spinner and resumes scanning; the error dialog then pauses it
        // again.
        RateRooms.getInstance(QRcodeScanActivity.this).postRatingRooms(QRcodeScanActivity.this, "https://booking.example/MyArenaREST/rest/rating", mRatingModel, new RatingResponse() {

            @Override
            public void onSuccess(String response) {

                if (response.equals("MA_201")) {
                    progressView.setVisibility(View.GONE);
                    isDialogVisible = false;
                    scanResume();
                    isClicked = false;
                }

                else {
                    scanResume();
                    isDialogVisible = false;
                    isClicked = false;
                    progressView.setVisibility(View.GONE);
                    showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
                }
            }

            @Override
            public void onError(VolleyError error) {
                scanResume();
                isDialogVisible = false;
                isClicked = false;
                progressView.setVisibility(View.GONE);
                showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));

            }
        });
    }

    // Call checkinmeeting service to book room
    private void callCheckinRoomService(CheckInModel mModel, final CheckInModel old) {
        // mModel carries the room id, check-in id 0 and the start and end times. old names the
        // previous room for the checkout notice, and this class always passes null. A null answer
        // and a non-success code both reset the UI and the button.
        CheckInRooms.getInstance(QRcodeScanActivity.this).postCheckInRooms(QRcodeScanActivity.this, "https://booking.example/MyArenaREST/rest/checkin", mModel, new CheckInResponse() {

            @Override
            public void onSuccess(CheckInModel mCheckInModel) {
                if (mCheckInModel != null)
                    if (mCheckInModel.getResponseCode().equals(WebServiceConstants.SUCCESS_ROOMCHECKIN)) {

                        // A check-in already stored means the old room must be checked out first;
                        // that call also stores the new check-in. ErrorCount is set to 0 so its
                        // retry count starts fresh.
                        CheckInModel mCheckin = DBHelper.getInstance(QRcodeScanActivity.this).getCheckIns();
                        if (mCheckin != null) {
                            ErrorCount = 0;
                            checkoutMeetingRoomService(mCheckin, mCheckInModel);
                        }

                        else {
                            addCheCkinTODB(mCheckInModel);
                            // A reminder is scheduled unless the booking length is exactly 120
                            // minutes; 105 schedules one, 120 does not.
                            if (DefaultMinuteValue != 120)
                                CommonUtils.sceduleANotification(mCheckInModel, QRcodeScanActivity.this);
                            RoomModel mRoomModel = DBHelper.getInstance(QRcodeScanActivity.this).getRoom(mCheckInModel.getRoom_id());
                            mRoomModel.setIsNotAvailable(true);
                            mRoomModel.setAvailability("NO");
                            // The time left is derived from the end-time string returned by the
                            // service and saved on the room together with its booked state.
                            Date EndTime = CommonUtils.getDate(mCheckInModel.getEnd_time());
                            String TimeLeft = CommonUtils.getTimeLeft(EndTime);
                            mRoomModel.setTimeLeft(TimeLeft);

                            DBHelper.getInstance(QRcodeScanActivity.this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                            if (old != null) {
                                RoomModel mRoom = DBHelper.getInstance(QRcodeScanActivity.this).getRoom(old.getRoom_id());
                                Constants.CHECKOUTROOMNAME = mRoom.getRoom_name();
                                Constants.CHECKOUTROOMMODEL = mRoom;
                            } else {
                                Constants.CHECKOUTROOMNAME = null;
                                Constants.CHECKOUTROOMMODEL = null;
                            }

                            // The parent switches to tab 2 after the room and check-in are saved.
                            // Scanning is not resumed here.
                            MainTabAcivity myTabs = (MainTabAcivity) getParent();
                            myTabs.getTabHost().setCurrentTab(2);
                            tvScanStatus.setText(getResources().getString(R.string.Scanning));
                            tvBox.setBackgroundResource(R.drawable.red_scanframe);
                            isDialogVisible = false;
                            isClicked = false;
                            btnReserve.setEnabled(true);
                            btnReserve.setClickable(true);
                            progressView.setVisibility(View.GONE);
                        }

                    } else {

                        isClicked = false;
                        btnReserve.setEnabled(true);
                        btnReserve.setClickable(true);
                        scanResume();
                        tvScanStatus.setText(getResources().getString(R.string.Scanning));
                        tvBox.setBackgroundResource(R.drawable.red_scanframe);
                        isDialogVisible = false;
                        progressView.setVisibility(View.GONE);
                        // The conflict code shows "already booked" with the name of the last
                        // checked room; if that room is null, only the reset above happens.
                        if (mCheckInModel.getResponseCode().equals(WebServiceConstants.CONFLICTS_ROOMCHECKIN)) {
                            if (conflictedRoomModel != null)
                                showErrorDialog(getResources().getString(R.string.RoomUnavailable), conflictedRoomModel.getRoom_name() + " " + getResources().getString(R.string.roomalreadybooked), getResources().getString(R.string.OK));

                        } else {
                            showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
                        }
                    }
                else {
                    btnReserve.setEnabled(true);
                    btnReserve.setClickable(true);
                    isClicked = false;
                    scanResume();
                    tvScanStatus.setText(getResources().getString(R.string.Scanning));
                    tvBox.setBackgroundResource(R.drawable.red_scanframe);
                    isDialogVisible = false;
                    progressView.setVisibility(View.GONE);
                    showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
                }
            }

            @Override
            public void onError(VolleyError error) {

                isClicked = false;
                scanResume();
                tvScanStatus.setText(getResources().getString(R.string.Scanning));
                tvBox.setBackgroundResource(R.drawable.red_scanframe);
                isDialogVisible = false;
                progressView.setVisibility(View.GONE);
                showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));

            }
        });
    }

    // add initial checkins to dB
    private void addCheCkinTODB(CheckInModel mCheckInModel) {
        // Inserts one check-in row; used both for a first check-in and after the old room has been
        // checked out.
        DBHelper.getInstance(QRcodeScanActivity.this).insertCHEKINROOM(mCheckInModel);

    }

    // check out of the current room, then store the new check-in; retried on failure
    private void checkoutMeetingRoomService(final CheckInModel mCurrent, final CheckInModel mNew) {
        // The current check-in gets an end time from the no-argument getEndTime, then is PUT to
        // the URL built from its id.
        String EndTime = CommonUtils.getEndTime();
        mCurrent.setEnd_time(EndTime);
        ExtendAndCheckOutRooms.getInstance(QRcodeScanActivity.this).putExtendorCheckoutRooms(mContext, "https://booking.example/MyArenaREST/rest/checkin/" + mCurrent.getCheckin_id(), mCurrent, new ExtendAndCheckOutResponse() {

            @Override
            public void onSuccess(String response) {
                // Counted on each answer before the code is checked. Since the caller sets it to
                // 0, the first answer makes it 1, and retries go on while it is at most 4. That
                // allows at most five requests, and the fifth failure shows the error.
                ErrorCount++;

                if (response.equals(WebServiceConstants.SUCCESS_ROOMCHECKOUT)) {

                    // On success the old check-in row is deleted and its room marked available,
                    // then the new check-in is stored and its room marked booked with its time
                    // left.
                    DBHelper.getInstance(QRcodeScanActivity.this).deleteCheckIn(mCurrent);
                    RoomModel mRoomModel = DBHelper.getInstance(QRcodeScanActivity.this).getRoom(mCurrent.getRoom_id());
                    mRoomModel.setIsNotAvailable(false);
                    mRoomModel.setAvailability(getResources().getString(R.string.YES));
                    DBHelper.getInstance(QRcodeScanActivity.this).updateRoom(mRoomModel, mRoomModel.getFloornumber());

                    addCheCkinTODB(mNew);
                    // Same rule as a first check-in: no reminder for a 120-minute booking.
                    if (DefaultMinuteValue != 120)
                        CommonUtils.sceduleANotification(mNew, QRcodeScanActivity.this);
                    mRoomModel = DBHelper.getInstance(QRcodeScanActivity.this).getRoom(mNew.getRoom_id());
                    mRoomModel.setIsNotAvailable(true);
                    mRoomModel.setAvailability("NO");
                    Date EndTime = CommonUtils.getDate(mNew.getEnd_time());
                    String TimeLeft = CommonUtils.getTimeLeft(EndTime);
                    mRoomModel.setTimeLeft(TimeLeft);

                    DBHelper.getInstance(QRcodeScanActivity.this).updateRoom(mRoomModel, mRoomModel.getFloornumber());
                    if (mCurrent != null) {
                        RoomModel mRoom = DBHelper.getInstance(QRcodeScanActivity.this).getRoom(mCurrent.getRoom_id());
                        // The checked-out room is stored in Constants for use after the tab
                        // switch; onResume clears it again.
                        Constants.CHECKOUTROOMNAME = mRoom.getRoom_name();
                        Constants.CHECKOUTROOMMODEL = mRoom;
                    } else {
                        Constants.CHECKOUTROOMNAME = null;
                        Constants.CHECKOUTROOMMODEL = null;
                    }

                    MainTabAcivity myTabs = (MainTabAcivity) getParent();
                    myTabs.getTabHost().setCurrentTab(2);
                    tvScanStatus.setText(getResources().getString(R.string.Scanning));
                    tvBox.setBackgroundResource(R.drawable.red_scanframe);
                    isDialogVisible = false;
                    isClicked = false;
                    progressView.setVisibility(View.GONE);
                    btnReserve.setEnabled(true);
                    btnReserve.setClickable(true);
                }

                else {
                    // Only non-success answers are retried; a network error in onError fails at
                    // once without retrying.
                    if (ErrorCount <= 4) {
                        checkoutMeetingRoomService(mCurrent, mNew);
                    } else {
                        isClicked = false;
                        progressView.setVisibility(View.GONE);
                        btnReserve.setEnabled(true);
                        btnReserve.setClickable(true);
                        showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                isClicked = false;
                progressView.setVisibility(View.GONE);
                btnReserve.setEnabled(true);
                btnReserve.setClickable(true);
                showErrorDialog(getResources().getString(R.string.Ohooh), getResources().getString(R.string.RequestFailed), getResources().getString(R.string.OK));

            }
        });
    }

    // your are already checked in show warning
    public void showWarningDialog(String Warning, final CheckInModel mCheckin, final RoomModel mRoomModel) {
        // Replaces any current dialog and pauses scanning. Continue opens the booking dialog with
        // the same models; Cancel, a tap outside or back resume scanning.
        dismissDialog();
        isDialogVisible = true;
        scanPause();
        dialog = new Dialog(mContext, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dialog);

        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvWarning = (TextView) dialog.findViewById(R.id.tvWarning);
        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        RelativeLayout rlOutSide = (RelativeLayout) dialog.findViewById(R.id.rlMain);

        tvWarning.setText(Warning);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/AdihausDIN-Regular.ttf");
        tvWarning.setTypeface(AdihausDINRegular);

        btnContinue.setTypeface(adineuePROTTBlack);
        btnCancel.setTypeface(adineuePROTTBlack);

        // on Click out side popup
        rlOutSide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogVisible = false;
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                scanResume();

            }
        });

        // on Click on Continue Booking
        btnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before opening the booking dialog, which sets it to true again.
                isDialogVisible = false;
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                // Scanning is paused again because createMeetingRoomDialog does not pause it
                // itself.
                scanPause();
                createMeetingRoomDialog(mCheckin, mRoomModel);

            }
        });

        // on Click on Cancel
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogVisible = false;
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                scanResume();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isDialogVisible = false;
                    ((MainTabAcivity) getParent()).hideBlurBackGround();
                    handler.removeCallbacks(runnable);
                    dialog.dismiss();
                    scanResume();
                }
                return true;
            }
        });

        dialog.setTitle("");
        new BlurAsyncTask().execute();

    }

    // show errors to user
    public void showErrorDialog(String ErrorHeder, String Error, String btnStatus) {
        // Every failure path ends here: the current dialog is closed, scanning pauses and the new
        // dialog is marked visible. OK, a tap outside, back or the three-minute timer close it and
        // resume scanning. The third argument becomes the button label.
        dismissDialog();
        isDialogVisible = true;
        scanPause();
        dialog = new Dialog(mContext, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvErrorHeader = (TextView) dialog.findViewById(R.id.tvErrorHeader);
        TextView tvError = (TextView) dialog.findViewById(R.id.tvError);
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        RelativeLayout rlOutSide = (RelativeLayout) dialog.findViewById(R.id.rlMain);

        tvErrorHeader.setText(ErrorHeder);
        tvError.setText(Error);
        btnOK.setText(btnStatus);

        Typeface adineuePROTTBlack = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/adineuePROTT-Black.ttf");
        Typeface AdihausDINRegular = FontUtils.getTypeface(QRcodeScanActivity.this, "fonts/AdihausDIN-Regular.ttf");
        tvErrorHeader.setTypeface(adineuePROTTBlack);
        tvError.setTypeface(AdihausDINRegular);
        btnOK.setTypeface(adineuePROTTBlack);
        // on Click out side popup
        rlOutSide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogVisible = false;
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                scanResume();

            }
        });

        // on Click on OK
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogVisible = false;
                ((MainTabAcivity) getParent()).hideBlurBackGround();
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                scanResume();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isDialogVisible = false;
                    ((MainTabAcivity) getParent()).hideBlurBackGround();
                    handler.removeCallbacks(runnable);

                    dialog.dismiss();
                    scanResume();
                }
                return true;
            }
        });
        dialog.setTitle("");
        new BlurAsyncTask().execute();
    }

    public void dismissDialog() {
        // Hides the blur, dismisses the dialog and cancels the pending auto-close. isDialogVisible
        // is left to the caller, and the field still points to the dismissed dialog.
        if (dialog != null) {
            ((MainTabAcivity) getParent()).hideBlurBackGround();
            dialog.dismiss();
            handler.removeCallbacks(runnable);
        }
    }

    public void showInfoText() {
        // Fades the info text in over 1 s, then out over 1 s, then hides it. Calls made while this
        // runs are ignored because isWarningVisible is false until the fade-out ends.
        if (isWarningVisible) {
            isWarningVisible = false;
            tvInfo.setAlpha(0f);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvInfo.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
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

    // switch the torch off after a minute
    private void setIdleFlashOffTimer() {
        // Ticks every 300 ms do nothing; only onFinish matters. Callers cancel the previous timer
        // first so that only one can fire.
        flashTimer = new CountDownTimer(60000, 300) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isTorchOn) {
                    barcodeView.setTorchOff();
                    isTorchOn = false;
                }
            }
        }.start();
    }

    private void cancelFlashTimer() {
        // Does nothing when no timer is pending; clearing the field lets the next cancel skip the
        // call.
        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        ((MainTabAcivity) getParent()).deviceBackPress();
    }

    // blurs a screenshot of the main layout, then shows the dialog over it
    class BlurAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

        /**
         * Screenshots the parent's main layout and passes it with 12 to BlurView.apply. Any
         * exception or null screenshot returns null, and the dialog is then shown without a
         * blurred backdrop.
         */
        @Override
        protected Bitmap doInBackground(Void... arg0) {
            try {
                Bitmap map = CommonUtils.takeScreenShot(((MainTabAcivity) getParent()).findViewById(R.id.layout_main));
                if (map != null) {
                    return BlurView.apply(QRcodeScanActivity.this, map, 12);
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // The dialog is shown only here, after the blur step, for every dialog method in
                // this class.
                dialog.show();
                Drawable draw = new BitmapDrawable(getResources(), result);
                ((MainTabAcivity) getParent()).showBlurBackGround(draw);
            } else
                dialog.show();
            // A new handler and runnable are made for each shown dialog; the listeners'
            // removeCallbacks and postDelayed calls act on this pair.
            handler = new Handler();
            // close the dialog after three minutes
            runnable = new Runnable() {

                public void run() {
                    // Fires only if the dialog is still open and marked visible; then it resumes
                    // scanning and closes it as the close button would.
                    if (isDialogVisible && dialog != null && dialog.isShowing()) {
                        scanResume();
                        tvScanStatus.setText(getResources().getString(R.string.Scanning));
                        tvBox.setBackgroundResource(R.drawable.red_scanframe);

                        ((MainTabAcivity) getParent()).hideBlurBackGround();
                        dialog.dismiss();
                        isDialogVisible = false;
                    }
                }
            };
            handler.postDelayed(runnable, 180000);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the scanner when the activity stops as well as on pause; onResume starts it
        // again.
        scanPause();
    }
}
