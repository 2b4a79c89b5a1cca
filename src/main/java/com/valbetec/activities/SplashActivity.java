package com.valbetec.activities;

import android.content.Intent;

import com.mitevex.humanetcore.activities.BaseSplashActivity;

/**
 * The launcher: the base class picks registration or the main screen.
 */
public class SplashActivity extends BaseSplashActivity {

    @Override
    public void openRegistrationActivity() {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    @Override
    public void openMainActivity() {
        MainActivity.startNewInstance(this);
    }
}
