/*
 * Shows the splash layout for one second, then opens the main tab screen and closes itself.
 * Meanwhile, if no building list is stored, it fetches one in the background. The fetch is
 * asynchronous and does not delay the move to the main screen.
 */
package com.ixsanex.myarena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.ixsanex.myarena.R;
import com.ixsanex.myarena.datahelper.DBHelper;
import com.ixsanex.myarena.model.Buildings;
import com.ixsanex.myarena.webservices.WebServiceConstants;
import com.ixsanex.myarena.webservices.fetchbuilding.BuildingDetails;
import com.ixsanex.myarena.webservices.fetchbuilding.BuildingResponse;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the main screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_splash);
        // The building list is fetched once; building id 101 asks whether any is stored.
        if (!DBHelper.getInstance(this).getBuilding(101)) {
            // Results may arrive after this activity has finished. Each building is inserted in
            // turn, and errors are ignored, so the fetch runs again on the next launch while
            // building 101 is still absent.
            BuildingDetails.getInstance(this).getBuildings(this, WebServiceConstants.FETCH_BUILDINGS, new BuildingResponse() {
                @Override
                public void onSuccess(ArrayList<Buildings> mBuildingList) {
                    for (Buildings building : mBuildingList) {
                        DBHelper.getInstance(SplashActivity.this).insertBuildings(building);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }

        // The move to the main screen is timed separately from the fetch.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                /* The following code will create an intent to start the new Activity */
                Intent mainIntent = new Intent(SplashActivity.this, MainTabAcivity.class);
                SplashActivity.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack.
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed during the splash, so the screen cannot be left before the main screen
        // opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
