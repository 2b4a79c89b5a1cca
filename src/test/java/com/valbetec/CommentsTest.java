/*
 * Drives the app with run command strings against a server loaded from the videos seed, then
 * checks the screen dump, the server's answers and the app's Videos content provider. All tests
 * but the last begin with openFood, so list row 0 is video 29 and row 1 is video 28. The last test
 * signs in directly and posts an UploadingMedia on the default EventBus before idling. Most
 * assertions pass the screen dump as the message, so a failure prints what was on screen.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.UploadingMedia;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.views.dialogs.ShareDialog;
import com.valbetec.activities.CaptureActivity;
import com.valbetec.activities.MainActivity;
import com.valbetec.activities.PlayFlowActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * A video's comments and its "more" menu: share, complain, record an answer, watch the
 * replies. The seed's "Food" vlog category has "#food bread" (video 29, two replies) above
 * "#food soup" (video 28).
 */
public class CommentsTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/videos.json";
    }

    /**
     * Registers a new user, then taps picker position 2 and the nav button, which opens the Food
     * vlog list; every row index used later assumes this order.
     */
    private void openFood() throws Exception {
        register("2015550123", "Anna");
        run("item horizontal_list_view 2", "tap btn_nav");
    }

    @Test
    public void twoCommentsShowInOrderWithTheirAuthorsAndTheCountRises() throws Exception {
        openFood();
        // Opens the comments of row 0 (video 29) and sends the first comment; the comments screen
        // stays open, so the next run call types straight into the same field.
        run("item video_list_view 0 stream_item_comment", "type new_message Looks tasty", "tap comments_send");
        String screen = run("type new_message Second try", "tap comments_send");

        // The (?s) flag lets .* cross line breaks, so the pattern only asks that both
        // name-and-message pairs appear with the first comment before the second, wherever they
        // sit in the dump.
        assertTrue(screen, screen.matches("(?s).*Anna #name\n  Looks tasty #message\n.*Anna #name\n  Second try #message\n.*"));
        // Two sends give a shown count of 2, so the header count must rise by one for each comment
        // sent.
        assertTrue(screen, screen.contains("«(2 comments)»"));
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("id_video", 29);
        // Asks the server directly with the app's own token; index 1 holding the second text shows
        // the server keeps comments in posting order.
        JsonArray comments = mServer.call("video.getComments", args).getAsJsonObject("response").getAsJsonArray("comments");
        assertEquals("Second try", comments.get(1).getAsJsonObject().get("comment").getAsString());
        // the list's row of the video has the new count
        Cursor row = mDevice.getApp().getContentResolver().query(ContentDescriptor.Videos.URI, new String[]{"comments_count"},
                "video_id = 29", null, null);
        // moveToFirst is false when no cached row for video 29 exists, so this also checks that
        // the list's row is there before reading its count.
        assertTrue(row.moveToFirst());
        assertEquals(2, row.getInt(0));
    }

    @Test
    public void fromTheCommentsTheAuthorsNameOpensTheProfileAndTheVideoPlaysAlone() throws Exception {
        openFood();
        run("item video_list_view 0 stream_item_comment", "type new_message Mine", "tap comments_send");
        // Row 0 of the comments list is the video itself, with its play button, so row 1 is the
        // comment just sent; tapping its name must open ProfileFragment showing the author's first
        // name.
        String screen = run("item comments_list 1 name");
        assertTrue(screen, screen.contains("ProfileFragment") && screen.contains("Anna  #first_name"));

        // After going back to the comments, the video's own play button opens PlayFlowActivity
        // with only video 29's clip, hence a playing list of exactly one entry.
        run("back", "item comments_list 0 play_button");
        assertTrue(mDevice.top() instanceof PlayFlowActivity);
        assertEquals("[57_orange.mp4]", mDevice.playing().toString());
    }

    @Test
    public void theMoreMenuComplainsRecordsAnAnswerAndListsTheReplies() throws Exception {
        openFood();
        // The menu of video 28 lacks the watch-responses option, while video 29, which has two
        // replies, shows it below.
        String screen = run("item video_list_view 1 stream_item_more");
        assertFalse(screen, screen.contains("#rb_watch_responses"));
        screen = run("tap rb_complaint");
        assertTrue(screen, screen.contains("-- toast Your complaint has been sent"));

        screen = run("item video_list_view 0 stream_item_more", "tap rb_watch_responses");
        ListView replies = (ListView) mDevice.find("video_list_view");
        // getCount counts adapter items, not visible children, so 2 is the number of replies
        // listed for video 29, whatever fits on screen.
        assertEquals(screen, 2, replies.getCount());
        assertTrue(screen, screen.contains("#bread again") && screen.contains("#bread answer"));

        // Back on the Food list, the answer option of video 29 must start CaptureActivity to
        // record the reply.
        run("back", "item video_list_view 0 stream_item_more", "tap rb_answer");
        assertTrue(mDevice.top() instanceof CaptureActivity);
    }

    @Test
    public void shareOpensTheChooserWithTheLinkOrTheGifLink() throws Exception {
        openFood();
        // The intent that left the app carries the real share intent in EXTRA_INTENT, as a chooser
        // intent does; with the message option its text must be the server's short link for video
        // 29.
        run("item video_list_view 0 stream_item_more", "tap rb_share", "tap rb_msg", "tap btn_next");
        Intent link = mDevice.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mServer.getUrl() + "/v/29", link.getStringExtra(Intent.EXTRA_TEXT));

        // The share dialog is still open, so picking the GIF option and next again shares video
        // 29's GIF address, after which MainActivity is back on top.
        run("tap rb_gif", "tap btn_next");
        Intent gif = mDevice.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://shots.example/gif/shot29.gif", gif.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mDevice.top() instanceof MainActivity);
    }

    @Test
    public void anUploadedVideoIsOfferedForSharing() throws Exception {
        register("2015550123", "Anna");
        // A video id, short link and the shot share type are enough for the app to offer sharing;
        // the idle step lets the posted event be handled before the taps reach the dialog.
        UploadingMedia media = new UploadingMedia();
        media.setVideoId(7);
        media.setShortUrl("http://127.0.0.1/v/7");
        media.setShareType(ShareDialog.TYPE_SHOT);
        EventBus.getDefault().post(media);

        String screen = run("idle", "tap rb_msg", "tap btn_next");
        Intent link = mDevice.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is exactly the short link set on the event, not one built from the
        // server's address.
        assertEquals(screen, "http://127.0.0.1/v/7", link.getStringExtra(Intent.EXTRA_TEXT));
    }
}
