/*
 * Exercises the feedback section: new messages under the suggestion and problem tabs, follow-ups
 * inside a conversation, and a seeded support reply. The network is switched off and back on to
 * check that unsent text stays in its field. serverLists asks message.getList for the user's
 * conversations, so what the screen shows can be matched against the server. Tab 0 holds
 * suggestions, tab 1 problems and tab 2 the seeded conversation with its reply.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.valbetec.activities.InputActivity;
import com.valbetec.activities.MainActivity;

import org.junit.Test;

/**
 * Feedback: conversations by type, a new message, the chat with the support team's replies.
 */
public class FeedbackTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/inbox.json";
    }

    /**
     * Uses the token stored at registration, so it can only be called after register has run.
     */
    private JsonArray serverLists() {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        return mServer.call("message.getList", args).getAsJsonObject("response").getAsJsonArray("lists");
    }

    @Test
    public void newMessagesShowInTheirTabsAndTheChatGrows() throws Exception {
        register("2015550123", "Anna");
        run("tap home", "tap menu_feedback", "tap btn_add", "type new_message Please add dark mode");
        // not sent without a connection: the message is back in its field
        String offline = run("net off", "tap btn_next");
        assertTrue(offline, offline.contains("«Please add dark mode»") && !offline.contains("ProgressDialog"));
        // Sends the suggestion once back online, then switches to tab 1 and writes a problem.
        run("net on", "tap btn_next", "item tabhost 1", "tap btn_add", "type new_message The player freezes");
        String problems = run("tap btn_next");
        String suggestions = run("item tabhost 0");

        // Each tab lists only messages of its own type, so neither text may leak into the other
        // tab.
        assertTrue(problems, problems.contains("The player freezes") && !problems.contains("dark mode"));
        assertTrue(suggestions, suggestions.contains("Please add dark mode") && !suggestions.contains("freezes"));

        // Row 0 of the suggestions tab opens that conversation for a follow-up; the offline check
        // is repeated inside the chat.
        run("item message 0", "type new_message And a larger font");
        offline = run("net off", "tap btn_next");
        assertTrue(offline, offline.contains("«And a larger font»") && !offline.contains("ProgressDialog"));
        String chat = run("net on", "tap btn_next");

        assertTrue(chat, mDevice.top() instanceof InputActivity);
        // The chat lists messages oldest first, so the follow-up must appear after the first
        // message and both must be present.
        int first = chat.indexOf("Please add dark mode"), second = chat.indexOf("And a larger font");
        assertTrue(chat, first >= 0 && second > first);
        // The server ends with three lists: the seeded one plus the new suggestion and problem.
        // The follow-up joined an existing list instead of making a new one.
        assertEquals(3, serverLists().size());
    }

    @Test
    public void aSeededReplyShowsAsAReplyAndCountsUnreadUntilOpened() throws Exception {
        register("2015550123", "Anna");
        String list = run("tap home", "tap menu_feedback", "item tabhost 2");
        // 1 #new_count is the unread badge for the single seeded reply.
        assertTrue(list, list.contains("It broke the rules; see the agreement #message") && list.contains("1 #new_count"));

        run("item message 0");
        ListView messages = (ListView) mDevice.find("messages_list");
        assertEquals(2, messages.getCount());
        // View type 0 is the user's own message and 1 a reply, matching the two seeded entries in
        // posting order.
        assertEquals("own message", 0, messages.getAdapter().getItemViewType(0));
        assertEquals("reply", 1, messages.getAdapter().getItemViewType(1));

        list = run("back");
        assertTrue(list, mDevice.top() instanceof MainActivity && list.contains("It broke the rules"));
        // Opening the conversation marks the reply as read, so the list no longer shows any badge
        // after returning.
        assertFalse(list, list.contains("#new_count"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        register("2015550123", "Anna");
        run("tap home", "tap menu_feedback", "tap btn_add");
        // Next with an empty field sends nothing and leaves the user on InputActivity.
        String screen = run("tap btn_next");
        assertTrue(screen, mDevice.top() instanceof InputActivity);

        run("back", "item tabhost 2", "item message 0", "tap btn_next");
        // An empty send inside the seeded conversation adds nothing: it still has 2 messages, and
        // the server still holds only that one list, of type 2.
        assertEquals(2, ((ListView) mDevice.find("messages_list")).getCount());
        assertEquals(1, serverLists().size());
        assertEquals(2, serverLists().get(0).getAsJsonObject().get("type").getAsInt());
    }
}
