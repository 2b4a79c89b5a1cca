package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mitevex.humanetcore.model.enums.VideoType;
import com.valbetec.activities.CaptureActivity;

import org.junit.Test;

/**
 * Job 11, DIY: ask or share an item or a skill, then the categories of that DIY video type.
 */
public class DiyTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/diy.json";
    }

    /** Signs the seeded user in from the launcher and opens the DIY screen. */
    private String openDiy() throws Exception {
        mDevice.launch();
        return run("type phone_number 2015550123", "tap btn_next", "type pin $SMS", "tap home", "tap do_it");
    }

    @Test
    public void askingForAnItemListsItsCategoriesAndTheirVideos() throws Exception {
        openDiy();

        // the ask tab is selected; picker row 1 is the item
        String screen = run("item picker 1", "tap btn_next");
        assertTrue(screen, screen.contains("DiyCategoriesFragment") && screen.contains("Ask: Item"));
        // the categories that hold videos of the type: a shared chair, not a wanted drill
        assertTrue(screen, screen.contains("Furniture"));
        assertFalse(screen, screen.contains("Repairs"));

        screen = run("tap btn_nav");
        assertTrue(screen, screen.contains("VideoListFragment") && screen.contains("#chair"));
        assertFalse(screen, screen.contains("#drill"));
    }

    @Test
    public void eachChoiceListsTheCategoriesOfItsTypeAndNothingPickedDoesNothing() throws Exception {
        openDiy();
        String screen = run("tap btn_next");
        assertTrue(screen, screen.contains("DiyNavigationFragment"));

        // share + item, ask + skill, share + skill
        String[][] choices = {{"1", "1", "Repairs", "Furniture"}, {"0", "2", "Cooking", "Languages"},
                {"1", "2", "Languages", "Cooking"}};
        for (String[] choice : choices) {
            screen = run("item tabhost " + choice[0], "item picker " + choice[1], "tap btn_next");
            assertTrue(screen, screen.contains("DiyCategoriesFragment") && screen.contains(choice[2]));
            assertFalse(screen, screen.contains(choice[3]));
            run("back");
        }
    }

    @Test
    public void recordingFromTheCategoriesCapturesAVideoOfThatType() throws Exception {
        openDiy();
        run("item picker 2", "tap btn_next");

        mDevice.find("new_video_shot").performClick();

        Intent capture = shadowOf(mDevice.getApp()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(VideoType.DIY_SHARE_SKILL, capture.getSerializableExtra("type"));
    }
}
