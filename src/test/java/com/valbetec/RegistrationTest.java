/*
 * Registration tests, starting from an empty app: phone number, SMS code, private profile and
 * agreement screen. Each drives the screens with `run` commands and checks the activity shown, the
 * server's copy of the user, the stored preferences and what was logged. The wrong-number and
 * wrong-code cases check what is refused and that no registration is recorded.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.valbetec.activities.AgreementActivity;
import com.valbetec.activities.MainActivity;
import com.valbetec.activities.RegistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Registration: phone number, SMS code, private profile, agreement.
 */
public class RegistrationTest extends AppTest {

    /**
     * Without "id_user" the server returns the signed-in user's own record.
     */
    private JsonObject serverUser() {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        return mServer.call("user.get", args).getAsJsonObject("response").getAsJsonObject("user");
    }

    @Test
    public void newNumberRegistersThroughTheProfileToTheMainScreen() throws Exception {
        String screen = register("2015550123", "Anna");

        assertTrue(screen, mDevice.top() instanceof MainActivity);
        assertEquals("Anna", serverUser().get("first_name").getAsString());
        assertTrue(PrefHelper.getBooleanPref("registered"));
        // the main screen's categories were asked for, and the log keeps the user's token out
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("API: GetCategories");
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem log : logs) {
            // No logged message may contain the saved auth token.
            assertFalse(log.msg, log.msg.contains(PrefHelper.getStringPref("auth_token")));
        }
        // a second start goes straight to the main screen
        assertTrue(run("restart"), mDevice.top() instanceof MainActivity);
    }

    @Test
    public void aKnownNumberSkipsTheProfile() throws Exception {
        register("2015550123", "Anna");
        // Clears the app's local state while the server still knows the number, so signing in
        // again finds an existing user.
        PrefHelper.clear();

        String screen = run("restart", "type phone_number 2015550123", "tap btn_next", "type pin $SMS");

        assertTrue(screen, mDevice.top() instanceof MainActivity);
        assertEquals("Anna", serverUser().get("first_name").getAsString());
    }

    @Test
    public void anInvalidNumberIsRefused() throws Exception {
        mDevice.launch();
        String screen = run("type phone_number 12", "tap btn_next");
        // A two-digit number leaves the Next button disabled.
        assertTrue(screen, screen.contains("[Next] (off)"));

        ((EditText) mDevice.find("phone_number")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(mDevice.getApp().getString(R.string.verification_error_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        // No SMS was sent for the refused number.
        assertTrue(mServer.getOutbox().all().isEmpty());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        mDevice.launch();
        run("type phone_number 2015550123", "tap btn_next");
        // Keeps only the digits of the server's last SMS to get the real code.
        String code = mServer.getLastSms("+12015550123").replaceAll("\\D", "");
        // Picks a code that is sure to differ from the real one.
        String wrong = code.equals("1111") ? "2222" : "1111";

        String screen = run("type pin " + wrong);

        assertTrue(screen, mDevice.top() instanceof RegistrationActivity);
        // A wrong code shows the server's message as a toast and offers to resend.
        assertTrue(screen, screen.contains("-- toast ") && screen.contains("#btn_resend"));
        assertFalse(PrefHelper.getBooleanPref("registered"));
    }

    @Test
    public void anSmsFromTheServerReachesTheReceiverWhichKeepsItsOwnCheck() throws Exception {
        mDevice.launch();
        String screen = run("type phone_number 2015550123", "tap btn_next", "sms");

        // the stand-in's text names no product, so SmsReceiver's sender check leaves the PIN empty
        assertTrue(screen, screen.contains("«()»"));
        assertTrue(run("type pin $SMS"), mDevice.top() instanceof RegistrationActivity);
    }

    @Test
    public void theAgreementLinkShowsTheTerms() throws Exception {
        mDevice.launch();
        String screen = run("tap agreement");

        // The agreement link opens `AgreementActivity` with the terms.
        assertTrue(screen, mDevice.top() instanceof AgreementActivity);
        assertTrue(screen, screen.contains("User agreement"));
    }
}
