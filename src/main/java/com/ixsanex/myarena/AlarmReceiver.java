/*
 * Handles an alarm broadcast: it either passes the alarm on to the app as a new broadcast, or,
 * when the foreground flag is not set, posts a notification naming the room of the stored
 * check-in.
 */
package com.ixsanex.myarena;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.CheckInModel;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.common.CommonUtils;
import com.ixsanex.myarena.utils.common.Constants;

public class AlarmReceiver  extends WakefulBroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences pref = context.getSharedPreferences(Constants.PREFRENCEFILE, 0);
        // The flag defaults to false, so if no value is saved the notification path is taken.
        boolean forground = pref.getBoolean(Constants.FORGROUND, false);
        if(forground){
            Intent i = new Intent(Constants.INTENTID);
            context.sendBroadcast(i);
        }else{
            // Nothing is shown when the check-in table is empty, because getCheckIns then returns
            // null.
            CheckInModel checkIns = DBHelper.getInstance(context).getCheckIns();
            if(checkIns !=null) {
                RoomModel mRoomModel = DBHelper.getInstance(context).getRoom(checkIns.getRoom_id());
                if(mRoomModel !=null) {
                    String str_message = context.getResources().getString(R.string.PushExtendMessage);
                    CommonUtils.sendNotification(context.getResources().getString(R.string.app_name), mRoomModel.getRoom_name().toUpperCase() + " " + str_message, context);
                }
            }
        }
    }
}
