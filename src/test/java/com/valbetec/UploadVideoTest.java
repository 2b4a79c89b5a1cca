package com.valbetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.jobs.SaveVideoToUploadJob;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.valbetec.fragments.MarketCategoryPickerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * Uploading: describe the recorded video; it is queued and uploaded in the background,
 * also once the connection comes back, and then offered for sharing.
 */
public class UploadVideoTest extends AppTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aDescribedVideoUploadsToTheTopOfItsCategoryAndIsOfferedForSharing() throws Exception {
        register("2015550123", "Anna");
        run("grant on", "tap new_video_shot");
        RecordVideoTest.record(this, mFolder.getRoot());

        describe("location 40.7 -74.0");
        String screen = waitForShareDialog();

        assertTrue(screen, screen.contains("ShareDialog") && screen.contains("VideoListFragment"));
        assertTrue(screen, screen.indexOf("cats dogs") > 0);
        // the first category offered is a real one, not a technical one (all videos, favourites)
        assertTrue(NewVideoInfo.get().getCategory() > 0);
        JsonObject top = flow(NewVideoInfo.get().getCategory()).get(0).getAsJsonObject();
        assertEquals("cats dogs", top.get("title").getAsString());
        try (InputStream thumb = new URL(top.get("thumb").getAsString()).openStream()) {
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(thumb.readAllBytes(), 4));
        }
        assertEquals(0, uploadQueue());
    }

    @Test
    public void aVideoForSaleNeedsAndKeepsItsCost() throws Exception {
        register("2015550123", "Anna");
        // the market, as the balance screen opens it; its first tab sells
        ((BaseActivity) mDevice.top()).startFragment(new MarketCategoryPickerFragment(), true);
        run("idle", "grant on", "tap new_video_shot");
        RecordVideoTest.record(this, mFolder.getRoot());

        String screen = run("tap video_displaying_button_next", "item sp_category 1");
        assertFalse(screen, mDevice.find("button_done").isEnabled());
        run("type amount 150");
        assertTrue(mDevice.find("button_done").isEnabled());
        run("location 40.7 -74.0", "tap button_done");
        waitForShareDialog();

        JsonObject top = flow(NewVideoInfo.get().getCategory()).get(0).getAsJsonObject();
        assertEquals(150, top.get("cost").getAsInt());
        assertEquals(VideoType.MARKET_SELL.getRequestParam(), top.get("type").getAsInt());
    }

    @Test
    public void offlineTheVideoWaitsInTheQueueAndGoesOutWhenTheConnectionIsBack() throws Exception {
        register("2015550123", "Anna");
        run("grant on", "tap new_video_shot");
        RecordVideoTest.record(this, mFolder.getRoot());

        String screen = describe("net off");
        assertFalse(screen, screen.contains("ShareDialog"));
        assertEquals(1, uploadQueue());
        assertEquals(0, flow(NewVideoInfo.get().getCategory()).size());

        run("net on");
        screen = waitForShareDialog();
        assertTrue(screen, screen.contains("ShareDialog"));
        assertEquals(1, flow(NewVideoInfo.get().getCategory()).size());
        assertEquals(0, uploadQueue());
    }

    @Test
    public void aFailedUploadGoesBackToTheQueueAndIsSentAgainWithoutItsFiles() throws Exception {
        File clip = new File(mFolder.getRoot(), "clip.mp4"), thumb = new File(mFolder.getRoot(), "thumb.png");
        RecordVideoTest.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x160:duration=1", clip.getPath());
        VideoInfo info = new VideoInfo();
        info.setOriginalVideoPath(clip.getPath());
        info.setOriginalImagePath(thumb.getPath());
        info.setVideoType(VideoType.VLOG);
        info.setCategoryId(7);

        // its image not made (yet): the video cannot be copied whole, so nothing is queued
        new SaveVideoToUploadJob(info).run();
        assertEquals(0, uploadQueue());
        RecordVideoTest.ffmpeg("-i", clip.getPath(), "-frames:v", "1", thumb.getPath());

        // nobody is signed in yet: the files go up, video.add is refused
        new SaveVideoToUploadJob(info).run();
        RecordVideoTest.waitFor(this, () -> uploadQueue() == 1 && sentFile() != null);
        String sent = sentFile();
        assertTrue(String.valueOf(sent), sent != null && sent.startsWith(mServer.getUrl()));
        assertEquals(1, uploadQueue());

        // signed in, it goes again (a retry, or the app's next start)
        register("2015550123", "Anna");
        run("restart");
        RecordVideoTest.waitFor(this, () -> uploadQueue() == 0);
        JsonArray flow = flow(7);
        assertEquals(1, flow.size());
        assertEquals(sent, flow.get(0).getAsJsonObject().get("media").getAsString());
    }

    // ---- helpers

    /** The server address of the queued video's file, once sent. */
    private String sentFile() {
        try (Cursor cursor = mDevice.getApp().getContentResolver().query(ContentDescriptor.VideosUpload.URI, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("uploaded_video")) : null;
        }
    }

    /** From the preview: Next, the first category, tags "cats dogs", the commands, then done. */
    private String describe(String... commands) throws Exception {
        run("tap video_displaying_button_next", "item sp_category 1", "type tags cats dogs");
        run(commands);
        return run("tap button_done");
    }

    private String waitForShareDialog() throws Exception {
        return RecordVideoTest.waitFor(this, () -> mDevice.screen().contains("ShareDialog"));
    }

    /** The to_upload mark of the only queued upload, 0 when the queue is empty. */
    private int uploadQueue() {
        try (Cursor cursor = mDevice.getApp().getContentResolver().query(ContentDescriptor.VideosUpload.URI, null, null, null, null)) {
            assertTrue(cursor.getCount() <= 1);
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("to_upload")) : 0;
        }
    }
}
