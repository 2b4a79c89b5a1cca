package com.valbetec;

import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.valbetec.activities.RegistrationActivity;
import com.valbetec.device.Device;
import com.valbetec.fragments.registration.VerificationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Job 1, the start: with nothing saved, the launcher's splash opens the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new ApiServer(0, null);
        mServer.start();
        System.setProperty(App.ENDPOINT_PROPERTY, mServer.getUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void newUserLandsOnThePhoneStep() {
        Device device = new Device(mServer);
        String screen = device.launch();

        assertTrue(screen, device.top() instanceof RegistrationActivity);
        assertTrue(screen, screen.contains(VerificationFragment.class.getSimpleName()));
        AutoCompleteTextView countries = (AutoCompleteTextView) device.find("phone_code");
        assertTrue("a country read from assets is preselected", countries.getText().toString().startsWith("+")
                && countries.getAdapter().getCount() > 0);
    }
}
