/*
 * Push tests, signed in as the seeded Anna. They first check that the FCM token the app holds is
 * the one the server received for her number. Then a "push" command posts a message of a given
 * type, "tap-notification" opens it, and the test checks which activity or fragment is shown. In
 * "push 2 2 …" the second number is read as the item the message refers to: the comments shown are
 * for video 2.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitevex.humanetcore.utils.PrefHelper;
import com.valbetec.activities.CommentsActivity;
import com.valbetec.activities.EditProfileActivity;
import com.valbetec.activities.PushActivity;
import com.valbetec.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Push notifications: the push token reaches the server at verify, and a message's
 * notification opens the screen its type names.
 */
public class PushTest extends AppTest {

    @Override
    protected String seed() {
        // The contacts seed holds Anna, her videos and the poll the vote push opens.
        return "/seed/contacts.json";
    }

    /** Signs in as the seeded Anna, author of videos 2 ("Morning run") and 4 ("Night walk"). */
    private void signIn() throws Exception {
        mDevice.launch();
        // "$SMS" types the code the server texted to the number, which completes sign-in.
        run("type phone_number 2015550123", "tap btn_next", "type pin $SMS");
    }

    @Test
    public void theTokenReachesTheServerAndACommentPushOpensThatVideosComments() throws Exception {
        signIn();
        // The token must be both kept locally and registered at the server under the full
        // international number.
        assertEquals(Device.FCM_TOKEN, PrefHelper.getStringPref("fcm_token"));
        assertEquals(Device.FCM_TOKEN, mServer.getFcmToken("+12015550123"));

        String screen = run("push 2 2 Boris commented your video");
        // Posting the push must first raise a notification carrying the message text.
        assertTrue(screen, screen.contains("-- notification Valbetec: Boris commented your video"));
        screen = run("tap-notification");

        assertTrue(screen, mDevice.top() instanceof CommentsActivity);
        // The comments screen must belong to "Morning run", video 2.
        assertTrue(screen, screen.contains("Morning run"));
    }

    @Test
    public void eachTypeOpensItsScreenAndAnUnknownOneOnlyTells() throws Exception {
        signIn();

        String screen = run("push 5 1 A new poll", "tap-notification");
        // Type 5 opens `PushActivity` with `VoteFragment` showing the poll.
        assertTrue(screen, screen.contains("PushActivity [VoteFragment]") && screen.contains("Tea or coffee?"));

        screen = run("push 1 0 Fill in your profile", "tap-notification");
        // Type 1 opens the profile editor.
        assertTrue(screen, mDevice.top() instanceof EditProfileActivity);

        screen = run("push 9 0 Something new", "tap-notification");
        // An unknown type, 9 here, stays on `PushActivity` and only shows a toast.
        assertTrue(screen, mDevice.top() instanceof PushActivity && ShadowToast.showedToast("PushActivity"));
    }
}
