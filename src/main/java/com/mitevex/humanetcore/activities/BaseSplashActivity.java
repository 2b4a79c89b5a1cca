/*
 * Startup routing screen: it sets up analytics, logs an entry event, then opens registration or
 * the main screen depending on stored preferences, and finishes itself on every path. Subclasses
 * supply the two target screens by implementing the abstract open methods.
 */
package com.mitevex.humanetcore.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.jobs.UploadVideoJob;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.utils.PrefHelper;

public abstract class BaseSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.init(this);
        AnalyticsHelper.trackEvent(this, "\u0412\u0445\u043e\u0434 \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
        // Registration is needed when the "registered" flag is false or no auth token is stored,
        // so both must be present to go straight to the main screen.
        if (!PrefHelper.getBooleanPref("registered") || (PrefHelper.getStringPref("auth_token") == null)) {
            if (!NetworkUtil.isOfflineMode()) {
                openRegistrationActivity();
            } else {
                // Offline without registration only a toast is shown; the activity still finishes
                // below, so no screen is opened.
                Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
            }
        } else {
            openMainActivity();
        }
        finish();

        // finish() only schedules closing, so the uploader still starts after it on every path.
        UploadVideoJob.startUploader();
    }

    abstract public void openRegistrationActivity();

    abstract public void openMainActivity();
}
