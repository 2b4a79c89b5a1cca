/*
 * Forwards SMS verification codes from a broadcast receiver to whichever verification fragment has
 * registered through setVerificationFragment. The receiver listens only between onResume and
 * onPause, so codes arrive only while this screen is in front. A code reaches the fragment only
 * when a fragment is set and visible, and the one-argument overload attaches the token stored
 * under the "fcm_token" preference.
 */
package com.mitevex.humanetcore.activities;

import android.content.IntentFilter;

import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.events.SmsReceiverListener;
import com.mitevex.humanetcore.fragments.registration.BaseVerificationFragment;
import com.mitevex.humanetcore.receivers.SmsReceiver;
import com.mitevex.humanetcore.utils.PrefHelper;

public abstract class BaseRegistrationActivity extends BaseActivity implements BaseVerificationFragment.OnVerifyListener, BaseVerificationFragment.VerificationContainer, SmsReceiverListener {

    /**
     * Fragment that is waiting for verification
     */
    private BaseVerificationFragment mVerificationFragment;

    /**
     * Reads codes from incoming SMS while this screen shows.
     */
    private final SmsReceiver mSmsReceiver = new SmsReceiver(this);

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mSmsReceiver, new IntentFilter(SmsReceiver.SMS_RECEIVED));
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume; unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two must stay
        // balanced.
        unregisterReceiver(mSmsReceiver);
        super.onPause();
    }

    public final void sendVerificationCode(CharSequence smsText, String token) {
        if (mVerificationFragment == null) {
            return;
        }

        // A code that arrives while the fragment is hidden is dropped, not queued for later.
        if (mVerificationFragment.isVisible()) {
            mVerificationFragment.sendVerificationCode(smsText, token);
        }
    }

    @Override
    public final void sendVerificationCode(CharSequence smsText) {
        String token = PrefHelper.getStringPref("fcm_token");

        sendVerificationCode(smsText, token);
    }

    @Override
    public final void setVerificationFragment(BaseVerificationFragment verificationFragment) {
        mVerificationFragment = verificationFragment;
    }
}
