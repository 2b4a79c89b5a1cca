/*
 * Signs the seeded user in, adds phone contacts through run steps, then checks where picked
 * contacts go. They can go out as SMS invites recorded by the test server, as an SMSTO intent to
 * another app, or as an activity result for the caller. Every test starts with signInWithContacts,
 * so the contact list always holds the same three people. serverTokens reads the invite-token
 * count back from user.get so the screen can be compared with the server. The contact permission
 * request is answered with a grant step before any list is shown.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.valbetec.activities.MainActivity;

import org.junit.Test;

import java.util.List;

/**
 * Contacts: an invite token to a contact, a video shared to contacts by SMS, contacts
 * picked for a caller. The phone has three contacts: Carol (a favourite), Dan (two numbers) and
 * Eve (in the group Friends).
 */
public class ContactsTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/contacts.json";
    }

    /** Signs in as the seeded Anna (one invite token, videos 2 and 4) and fills the phone's contacts. */
    private void signInWithContacts() throws Exception {
        // Launches from the start and signs in by phone number and PIN, then adds the contacts in
        // a fixed order. Dan gets two entries with different numbers, which the two-numbers test
        // relies on.
        mDevice.launch();
        run("type phone_number 2015550123", "tap btn_next", "type pin $SMS",
                "contact Carol +1-555-0102 fav", "contact Dan +15550103", "contact Dan +15550113",
                "contact Eve +15550104 group Friends");
    }

    private int serverTokens() {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        // Reads the count from the server rather than from the screen, so a drop shown only
        // locally would not pass.
        return mServer.call("user.get", args).getAsJsonObject("response").getAsJsonObject("user").get("tokens").getAsInt();
    }

    @Test
    public void anInviteTokenGoesToAChosenFavouriteAndTheCountDrops() throws Exception {
        signInWithContacts();
        assertTrue(run("open token").contains("1 invite token left"));

        String screen = run("tap btn_share");
        assertTrue(screen, screen.contains("-- asks android.permission.READ_CONTACTS"));
        // the screen is made again (the phone's language switched) while the dialog shows
        run("grant on", "lang es", "lang en", "tap btn_next");
        screen = run("item friend_list 1");
        // Without a tab chosen the list shows favourites only, so the favourite Carol appears and
        // Dan does not.
        assertTrue(screen, screen.contains("Carol") && !screen.contains("Dan"));
        screen = run("tap btn_next");

        assertTrue(screen, mDevice.top() instanceof MainActivity);
        // The recipient key is the normalised number: the contact was added as +1-555-0102 and the
        // SMS is recorded under +15550102.
        assertEquals("Carol, Anna Berg invites you to join", mServer.getLastSms("+15550102"));
        // One token before and none after, both on the server and on the screen, which now uses
        // the plural wording.
        assertEquals(0, serverTokens());
        assertTrue(run("open token").contains("0 invite tokens left"));
    }

    @Test
    public void aDeniedPermissionShowsTheDialogWhoseButtonClosesTheScreen() throws Exception {
        signInWithContacts();
        // Denying the permission shows a dialog with the missed-contacts text; button1 is the
        // dialog's positive button, and tapping it closes the screen back to MainActivity.
        String screen = run("open token", "tap btn_share", "grant off");

        assertTrue(screen, screen.contains(mDevice.getApp().getString(R.string.missed_permission_contacts)));
        assertTrue(run("tap button1"), mDevice.top() instanceof MainActivity);
    }

    @Test
    public void aContactWithTwoNumbersAsksWhichOneGetsTheToken() throws Exception {
        signInWithContacts();
        // In the all list, rows 1 to 3 are the contacts in the order they were added, so row 2 is
        // Dan, the one with two numbers.
        run("open token", "tap btn_share", "grant on", "tap rb_all", "tap btn_next", "item friend_list 2");

        String screen = run("tap btn_next");
        // The dump shows both of Dan's numbers to choose from; picking item 1 sends only to the
        // second number, and the first gets nothing.
        assertTrue(screen, screen.contains("15550103") && screen.contains("15550113"));
        run("item select_dialog_listview 1");

        assertEquals("Dan, Anna Berg invites you to join", mServer.getLastSms("+15550113"));
        assertEquals(null, mServer.getLastSms("+15550103"));
    }

    @Test
    public void aSharedVideoGoesBySmsToTwoNumbersAndTheServerRecordsBoth() throws Exception {
        signInWithContacts();
        run("open share 2", "grant on", "tap rb_all", "tap btn_next", "item friend_list 1", "item friend_list 3");

        String screen = run("tap btn_next");

        // The two picked numbers follow the smsto scheme, each ended by %3B, an encoded semicolon.
        // The sms_body extra is the server's short link for video 2.
        assertTrue(screen, screen.contains("-- to another app: android.intent.action.SENDTO smsto:15550102%3B15550104%3B {\"sms_body\":\""
                + mServer.getUrl() + "/v/2\"}"));
        // The server records a single share of video 2, with both numbers comma-separated in their
        // plus-prefixed form.
        assertEquals(List.of("+15550102,+15550104"), mServer.getShares(2));
    }

    @Test
    public void pickedContactsOfAGroupAreAnsweredToTheCaller() throws Exception {
        signInWithContacts();
        // The 4 given to the pick step comes back as the result's relationship; the group tab
        // lists the grouped contact, so row 1 is Eve.
        run("open pick 4", "grant on", "tap rb_group", "tap btn_next");

        String screen = run("item friend_list 1", "tap btn_next");

        // Result code -1 is Activity.RESULT_OK; the JSON holds action 3, the picked contact with
        // digits-only phones, and the relationship passed in.
        assertTrue(screen, screen.contains("-- result -1 {\"action\":3,\"contacts\":[{\"phones\":[\"15550104\"],\"name\":\"Eve\"}],\"relationship\":4}"));
        assertTrue(mDevice.top() instanceof MainActivity);
    }
}
