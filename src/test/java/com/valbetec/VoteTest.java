package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.vote.SendVoteRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.vote.Vote;
import com.valbetec.activities.InputActivity;

import org.junit.Test;

/**
 * Polls: the lists (now, past, mine), voting and a new poll.
 */
public class VoteTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/inbox.json";
    }

    private String text(int id) {
        return mDevice.getApp().getString(id);
    }

    @Test
    public void votingShowsTheResultsAndANewPollWaitsUnderMine() throws Exception {
        register("2015550123", "Anna");
        String now = run("tap home", "tap menu_vote");
        assertTrue(now, now.contains("Tea or coffee?"));

        run("item vote_list 0");
        String results = run("item options 0");
        assertTrue(results, results.contains("Tea (" + text(R.string.vote_voted_your_choice) + ")")
                && results.contains("4 (80%)") && results.contains("1 (20%)"));

        String mine = run("back", "item tabhost 2", "tap btn_add", "type new_vote Which colour?",
                "type new_option_1 Red", "type new_option_2 Blue", "tap btn_save");
        assertTrue(mine, mine.contains("Which colour? #title\n  " + text(R.string.vote_status_wait)));
    }

    @Test
    public void eachListShowsItsOwnPollsWithTheirStatus() throws Exception {
        register("2015550123", "Anna");
        String now = run("tap home", "tap menu_vote");
        String past = run("item tabhost 1");
        String mine = run("item tabhost 2");

        assertTrue(now, now.contains("Tea or coffee?") && !now.contains("Best summer city") && !now.contains("Pineapple"));
        assertTrue(past, past.contains("Best summer city") && !past.contains("Tea or coffee?"));
        assertTrue(mine, mine.contains("Pineapple on pizza? #title\n  " + text(R.string.vote_status_declined)));
        assertFalse(mine, mine.contains("Tea or coffee?"));
    }

    @Test
    public void aPollTakesOneVoteAndRemembersIt() throws Exception {
        register("2015550123", "Anna");
        run("tap home", "tap menu_vote", "item vote_list 0");
        // the screen made again keeps the poll
        String remade = run("lang ru", "lang en");
        assertTrue(remade, remade.contains("VoteFragment") && remade.contains("Tea or coffee?"));
        // a vote that could not be sent leaves the options to tap again
        String offline = run("net off", "item options 0");
        assertFalse(offline, offline.contains("ProgressDialog"));
        run("net on", "item options 0");
        String again = run("back", "item vote_list 0");
        String after = run("item options 1");

        assertTrue(again, again.contains("Tea (" + text(R.string.vote_voted_your_choice) + ")") && again.contains("4 (80%)"));
        assertTrue(after, after.contains("4 (80%)") && after.contains("Coffee #title\n  1 (20%)"));

        // a second vote sent anyway (another phone's stale screen) is refused and changes nothing stored
        int poll, coffee;
        try (Cursor c = query(ContentDescriptor.VoteOptions.URI, "vote_id, id", "title_eng = 'Coffee'")) {
            c.moveToFirst();
            poll = c.getInt(0);
            coffee = c.getInt(1);
        }
        App.getSpiceManager().execute(new SendVoteRequest(poll, coffee), new SimpleRequestListener<BaseResponse>());
        mDevice.idle();
        try (Cursor c = query(ContentDescriptor.Votes.URI, "my_vote, votes", "_id = " + poll);
             Cursor o = query(ContentDescriptor.VoteOptions.URI, "votes", "id = " + coffee)) {
            assertTrue(c.moveToFirst() && o.moveToFirst());
            assertTrue(c.getInt(0) != coffee);
            assertEquals(5, c.getInt(1));
            assertEquals(1, o.getInt(0));
        }
    }

    private Cursor query(android.net.Uri uri, String columns, String selection) {
        return mDevice.getApp().getContentResolver().query(uri, columns.split(", "), selection, null, null);
    }

    @Test
    public void aPollWithoutATitleIsRefused() throws Exception {
        register("2015550123", "Anna");
        run("tap home", "tap menu_vote", "tap btn_add", "type new_option_1 Red", "type new_option_2 Blue");
        String screen = run("tap btn_save");

        assertTrue(screen, mDevice.top() instanceof InputActivity);
        assertTrue(screen, screen.contains("new_vote: «(" + text(R.string.vote_new_question) + ")» !" + text(R.string.vote_new_field_required)));

        // blanks for an answer: the server refuses, the screen stays with its input and says why
        run("type new_vote Which colour?");
        ((EditText) mDevice.find("new_option_2")).setText("  ");
        screen = run("tap btn_save");
        assertTrue(screen, mDevice.top() instanceof InputActivity && screen.contains("-- toast Enter at least two answers"));
        assertTrue(screen, screen.contains("«Which colour?»") && !screen.contains("ProgressDialog"));
        String mine = run("back", "item tabhost 2");
        assertFalse(mine, mine.contains("Red"));
    }

    @Test
    public void aPollShowsItsTitleAndDescriptionInThePhonesLanguage() {
        // an English phone
        Vote withDescription = new Gson().fromJson("{\"title_eng\": \"Tea or coffee?\", \"description\": \"Pick one\"}", Vote.class);
        assertEquals("Tea or coffee?", withDescription.getTitle());

        Vote inThreeLanguages = new Gson().fromJson("{\"description_eng\": \"Pick one\", \"description_rus\": \"Выберите\", "
                + "\"description_esp\": \"Elige uno\"}", Vote.class);
        assertEquals("Pick one", inThreeLanguages.getDescr());
    }
}
