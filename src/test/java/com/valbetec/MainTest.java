/*
 * Covers the main screen end to end and several widgets on their own. The scenario tests register
 * and open a vlog category through the picker, where position 1 is Travel (category 302) and
 * position 2 is Food (303). They check lists, the play flow and likes against both the app's
 * Videos content provider, through videoRow, and the server's flow.get answer, through
 * serverVideo. addVideo calls video.add to grow a category the way an upload would. The other
 * tests build a single view or helper directly and move media time forward by idling the main
 * looper with idleFor.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.fragments.info.FeedbackFragment;
import com.mitevex.humanetcore.fragments.info.InfoFragment;
import com.mitevex.humanetcore.fragments.profile.ProfileFragment;
import com.mitevex.humanetcore.fragments.vote.VoteTabFragment;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.modules.media.IMediaEventListener;
import com.mitevex.humanetcore.modules.media.MediaFacade;
import com.mitevex.humanetcore.utils.ImageDownloader;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.utils.TimeIntervalConverter;
import com.mitevex.humanetcore.views.utils.FlowMediaFacade;
import com.mitevex.humanetcore.views.widgets.CircleView;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;
import com.mitevex.humanetcore.views.widgets.items.VideoItemView;
import com.valbetec.activities.MainActivity;
import com.valbetec.activities.PlayFlowActivity;
import com.valbetec.activities.RegistrationActivity;
import com.valbetec.activities.SearchActivity;
import com.valbetec.fragments.FlowCategoryPickerFragment;
import com.valbetec.fragments.HenezisNavigationBalanceFragment;
import com.valbetec.fragments.diy.DiyNavigationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The main screen and its drawer, a category's videos page by page, the play flow,
 * likes. The seed has 27 vlog videos in "Travel" (more than a page) and two in "Food".
 */
public class MainTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/videos.json";
    }

    /** Registers and opens the list of the Vlog category at picker position N. */
    private ListView openCategory(int position) throws Exception {
        register("2015550123", "Anna");
        run("item horizontal_list_view " + position, "tap btn_nav");
        return (ListView) mDevice.find("video_list_view");
    }

    /** The server's view of a video, as flow.get answers it to the user. */
    private JsonObject serverVideo(int id) {
        // Asks for the vlog type 3, as addVideo uses, and scans the whole answer for the id; it
        // returns null when the video is not in that flow, so a caller's get then throws.
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("video_type", 3);
        for (JsonElement video : mServer.call("flow.get", args).getAsJsonObject("response").getAsJsonArray("flow")) {
            if (video.getAsJsonObject().get("id").getAsInt() == id) {
                return video.getAsJsonObject();
            }
        }
        return null;
    }

    private Cursor videoRow(int id) {
        // Filters on video_id with a bound argument and asserts a row exists, leaving the cursor
        // on it so callers can read columns straight away.
        Cursor row = mDevice.getApp().getContentResolver().query(ContentDescriptor.Videos.URI, null,
                "video_id = ?", new String[]{String.valueOf(id)}, null);
        assertTrue(row.moveToFirst());
        return row;
    }

    /** Adds a vlog video of the signed-in user to the category, as an upload would. */
    private void addVideo(int category, String media) {
        // Registers the media under the signed-in user as type 3 in the given category, so the new
        // video counts as the newest of that category.
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("media", media);
        args.addProperty("type", 3);
        args.addProperty("id_category", category);
        mServer.call("video.add", args);
    }

    @Test
    public void aCategoryListsItsVideosPageByPageAndARowPlaysInTheFlow() throws Exception {
        register("2015550123", "Anna");
        // 24 more in Travel: three pages
        String media = flow(302).get(0).getAsJsonObject().get("media").getAsString();
        for (int i = 0; i < 24; i++) {
            addVideo(302, media);
        }
        run("item horizontal_list_view 1", "tap btn_nav");
        ListView list = (ListView) mDevice.find("video_list_view");
        // 27 seeded plus 24 added make 51 Travel videos, and the list loads 25 at a time, so only
        // the first page is there yet.
        assertEquals(25, list.getCount());

        // Reaching the last loaded row loads the next page: index 24 brings 25 up to 50, then
        // index 49 loads the single remaining video, making 51.
        run("item video_list_view 24");
        assertEquals(50, list.getCount());
        run("item video_list_view 49");
        assertEquals(51, list.getCount());
        String screen = run("item video_list_view 50 play_button");

        assertTrue(screen, mDevice.top() instanceof PlayFlowActivity);
        // the oldest Travel video, the seed's first media file
        assertEquals("[1_blue.mp4]", mDevice.playing().toString());

        // back from the flow, the list is not shifted off its rows
        run("back");
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void aClipThePlayerCannotOpenIsSkipped() throws Exception {
        register("2015550123", "Anna");
        // the newest Food video is a picture, not a clip
        addVideo(303, flow(303).get(1).getAsJsonObject().get("thumb").getAsString());
        // Playing row 0 starts the flow at the unplayable entry; the check below shows that the
        // flow moved on to the next video.
        run("item horizontal_list_view 2", "tap btn_nav", "item video_list_view 0 play_button");

        // the next one, "#food bread", plays
        assertEquals("[57_orange.mp4]", mDevice.playing().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTheHeaderTheOwnProfile() throws Exception {
        register("2015550123", "Anna");
        // Pairs each drawer tap target with the fragment class it must put in R.id.container;
        // first_name is the drawer header, which opens the user's own profile.
        Object[][] items = {{"balance", HenezisNavigationBalanceFragment.class}, {"do_it", DiyNavigationFragment.class},
                {"menu_vote", VoteTabFragment.class}, {"menu_feedback", FeedbackFragment.class},
                {"menu_info", InfoFragment.class}, {"menu_flow", FlowCategoryPickerFragment.class},
                {"first_name", ProfileFragment.class}};
        for (Object[] item : items) {
            // The drawer is reopened for each item, and its header must show the user's name and
            // location every time.
            String drawer = run("tap home");
            assertTrue(drawer, drawer.contains("Anna  #first_name") && drawer.contains("United States, New York #location"));
            String screen = run("tap " + item[0]);
            Object shown = ((FragmentActivity) mDevice.top()).getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screen, item[1], shown.getClass());
        }
        // Search opens its own activity instead of a fragment in the container, so it is checked
        // apart from the table.
        run("back", "tap home", "tap menu_search");
        assertTrue(mDevice.top() instanceof SearchActivity);
    }

    @Test
    public void aLikeIsKeptInTheVideosRowAndOnTheServerAndASecondTapTakesItBack() throws Exception {
        openCategory(2);
        // row 1: "#food soup", video 28, seeded with 2 likes
        run("item video_list_view 1 stream_item_likes");
        // Child 1 of the ListView matches adapter row 1 only while the list is not scrolled, which
        // holds here right after opening.
        ImageButton like = (ImageButton) ((ListView) mDevice.find("video_list_view")).getChildAt(1).findViewById(R.id.stream_item_likes);

        assertEquals(R.drawable.like_filled, shadowOf(like.getDrawable()).getCreatedFromResId());
        // 2 seeded likes plus this tap make 3, both in the local row and on the server, and
        // my_mark 1 records that this user liked it.
        assertEquals(3, videoRow(28).getInt(videoRow(28).getColumnIndex("likes")));
        assertEquals(3, serverVideo(28).get("likes").getAsInt());
        assertEquals(1, serverVideo(28).get("my_mark").getAsInt());

        // A second tap on the same row takes the like back, so both stores return from 3 to 2.
        run("item video_list_view 1 stream_item_likes");
        assertEquals(2, serverVideo(28).get("likes").getAsInt());
        assertEquals(2, videoRow(28).getInt(videoRow(28).getColumnIndex("likes")));
    }

    @Test
    public void theFlowResumesOnItsCurrentVideoWhenThePrefetchHasPassedTheEnd() throws Exception {
        openCategory(2);
        // the last row ("#food soup"): once it plays, the prefetch position is past the list
        run("item video_list_view 1 play_button");
        Activity flow = mDevice.top();
        // Row 1 of Food is video 28, whose clip is 55_orange.mp4.
        assertEquals("[55_orange.mp4]", mDevice.playing().toString());

        // paused a minute in, it starts again from the beginning
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Pausing through Instrumentation stops playback, so the playing list is empty until the
        // activity resumes and an idle step runs.
        new Instrumentation().callActivityOnPause(flow);
        assertTrue(mDevice.playing().isEmpty());
        new Instrumentation().callActivityOnResume(flow);
        run("idle");
        assertEquals("[55_orange.mp4]", mDevice.playing().toString());

        // where the first start's fade-out would have come, the video still shows, at full volume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // mPlayer and mFadingView are private fields of the flow activity, read by reflection. A
        // fading view at alpha 0 and left volume 1 mean no fade-out has started.
        MediaPlayer player = ReflectionHelpers.getField(flow, "mPlayer");
        assertEquals(0f, ReflectionHelpers.<View>getField(flow, "mFadingView").getAlpha(), 0f);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        // after the last video (2 min) the flow closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 61 plus 60 seconds after the restart is 121 s, past the 2-minute video, so after the
        // idle step the flow has finished and MainActivity is on top.
        run("idle");
        assertTrue(mDevice.top() instanceof MainActivity);
    }

    @Test
    public void aRowDatesAVideoOfLastYear() throws Exception {
        mDevice.launch();
        Calendar lastYear = Calendar.getInstance();
        // Noon on December 31 of the previous year lies in the previous calendar year whatever
        // today is, which is the case where the row shows a full date.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 12, 0);
        Video video = new Video();
        // Video timestamps are in seconds, so the milliseconds are divided by 1000.
        video.setCreatedAt(lastYear.getTimeInMillis() / 1000);
        VideoItemView row = new VideoItemView(mDevice.top(), 0, VideoType.VLOG, null);

        row.setData(video, null);

        // The expected text is the same instant formatted as day, month and two-digit year in the
        // default locale, so the test holds in any locale.
        assertEquals(new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(lastYear.getTime()),
                ((TextView) row.findViewById(R.id.stream_item_created)).getText().toString());
    }

    @Test
    public void aVideoThatHasPlayedInACircleOffersItsPlayButtonAgain() throws Exception {
        mDevice.launch();
        // Inflates the video-creation layout only to get a CircleView and its FlowMediaFacade; the
        // view is never attached to a window.
        CircleView circle = (CircleView) mDevice.top().getLayoutInflater().inflate(R.layout.fragment_video_creation, null)
                .findViewById(R.id.video_view);
        FlowMediaFacade media = circle.getFlowMediaFacade();

        // Calls the listener methods directly, started then completed, with a null player, in the
        // order the media layer would report them.
        media.onVideoPlayingStarted(media, null);
        media.onVideoPlayingCompleted(media, null);

        assertEquals(View.VISIBLE, circle.getPlayButton().getVisibility());
        assertEquals(View.VISIBLE, circle.getPreviewView().getVisibility());
        assertFalse(circle.getProgressBar().getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUserTheServerNoLongerKnowsOrWithoutANameIsLoggedOutToTheSplash() throws Exception {
        // sessions from an earlier run of the app: a token the server never had, and a seeded
        // user without a name
        for (String token : new String[]{"forgotten", "unnamed"}) {
            // Fakes a stored session with the registered flag and a token, so the restart has to
            // check that session with the server.
            PrefHelper.setBooleanPref("registered", true);
            PrefHelper.setStringPref("auth_token", token);

            String screen = run("restart");

            // Both a token the server does not know and a user without a name end on
            // RegistrationActivity, with the registered flag cleared and no user held.
            assertTrue(screen, mDevice.top() instanceof RegistrationActivity);
            assertFalse(PrefHelper.getBooleanPref("registered"));
            assertNull(AppUser.getInstance().get());
        }
    }

    @Test
    public void aVideoPlayedWhenTheLastEndsCountsAsPlayingWhileItPrepares() {
        // network videos of a second; the next takes two to prepare
        String first = "http://127.0.0.1/first.mp4", next = "http://127.0.0.1/next.mp4";
        // MediaInfo takes the duration and the preparation delay in milliseconds: the first clip
        // lasts 1000 ms and is ready at once, and the next lasts 1000 ms but needs 2000 ms to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(1000, 2000));
        FrameLayout parent = new FrameLayout(mDevice.getApp());
        VideoSurfaceView surface = new VideoSurfaceView(mDevice.getApp());
        parent.addView(surface);
        MediaFacade facade = new MediaFacade(surface);
        facade.setMediaEventListener(new IMediaEventListener() {
            @Override
            public void onVideoPlayingStarted(MediaFacade mediaFacade, MediaPlayer player) {
            }

            @Override
            public void onVideoPlayingCompleted(MediaFacade mediaFacade, MediaPlayer player) {
                // Starting the next clip from the completion callback is the case under test.
                mediaFacade.play(next);
            }
        });

        facade.play(first);
        // At 1500 ms the first clip has ended at 1000 ms and the next is still preparing until
        // 3000 ms, so isPlaying must count a clip that is preparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(facade.isPlaying());
    }

    @Test
    public void aVideosAgeCountsItsWholeDays() {
        // 36 hours is a day and a half, so only the whole day is counted and the age reads 1 day,
        // not 2.
        assertEquals("1 day", TimeIntervalConverter.convert(mDevice.getApp(), System.currentTimeMillis() - 36 * 3600 * 1000L));
    }

    @Test
    public void aThumbnailFromAnHttpsServerThatNeverAnswersTimesOut() throws Exception {
        // Port 0 takes any free port; a connection can be made, but nothing is ever sent back, so
        // the TLS handshake waits until the read times out.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "https://127.0.0.1:" + silent.getLocalPort() + "/thumb.png";
            // on a loader's thread, as the image loader runs it
            FutureTask<InputStream> thumbnail = new FutureTask<>(() -> new ImageDownloader(mDevice.getApp(), 1000, 1000).getStream(url, null));
            new Thread(thumbnail).start();
            try {
                // The 10-second bound keeps the test from hanging, since a TimeoutException from
                // get would fail it; the expected path is an ExecutionException wrapping a
                // SocketTimeoutException.
                thumbnail.get(10, TimeUnit.SECONDS);
                fail("a stream from a server that never answered");
            } catch (ExecutionException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
            }
        }
    }
}
