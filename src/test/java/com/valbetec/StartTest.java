package com.valbetec;

import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.valbetec.activities.RegistrationActivity;
import com.valbetec.fragments.registration.VerificationFragment;

import org.junit.Test;

/**
 * Job 1, the start: with nothing saved, the launcher's splash opens the registration screen.
 */
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnThePhoneStep() {
        String screen = mDevice.launch();

        assertTrue(screen, mDevice.top() instanceof RegistrationActivity);
        assertTrue(screen, screen.contains(VerificationFragment.class.getSimpleName()));
        AutoCompleteTextView countries = (AutoCompleteTextView) mDevice.find("phone_code");
        assertTrue("a country read from assets is preselected", countries.getText().toString().startsWith("+")
                && countries.getAdapter().getCount() > 0);
    }
}
