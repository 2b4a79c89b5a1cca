package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;

import com.jaldalia.Country;
import com.valbetec.activities.RegistrationActivity;
import com.valbetec.fragments.registration.VerificationFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start: with nothing saved, the launcher's splash opens the registration screen.
 */
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnThePhoneStep() {
        // a phone without a SIM card whose phone state the app may read
        shadowOf(mDevice.getApp()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) mDevice.getApp().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        String screen = mDevice.launch();

        assertTrue(screen, mDevice.top() instanceof RegistrationActivity);
        assertTrue(screen, screen.contains(VerificationFragment.class.getSimpleName()));
        AutoCompleteTextView countries = (AutoCompleteTextView) mDevice.find("phone_code");
        // the region of the phone's locale (US) is preselected
        assertEquals("+1", countries.getText().toString());
        // countries alike in code and priority keep the order of the file, which is by name
        List<String> alike = new ArrayList<>();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            Country country = (Country) countries.getAdapter().getItem(i);
            if (country.getCountryCode() == 1 && country.getPriority() == 1) {
                alike.add(country.getName());
            }
        }
        List<String> byName = new ArrayList<>(alike);
        Collections.sort(byName);
        assertTrue(alike.toString(), alike.size() > 20 && alike.equals(byName));
    }
}
