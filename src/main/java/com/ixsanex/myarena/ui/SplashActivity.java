package com.ixsanex.myarena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixsanex.myarena.R;

/**
 * Shows the splash layout for SPLASH_DISPLAY_LENGTH ms (1000). It then starts MainTabAcivity and
 * finishes, so back never returns here.
 */
public class SplashActivity extends AppCompatActivity {

    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_splash);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                /* The following code will create an intent to start the new Activity */
                Intent mainIntent = new Intent(SplashActivity.this, MainTabAcivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed during the splash, so the delayed start cannot be cut short.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
