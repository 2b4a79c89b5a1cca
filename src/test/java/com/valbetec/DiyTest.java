package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.enums.VideoType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DIY: ask or share an item or a skill, then the categories of that DIY video type.
 */
public class DiyTest extends AppTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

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
        // the categories that hold videos of the type: a wanted drill, not a shared chair
        assertTrue(screen, screen.contains("Repairs"));
        assertFalse(screen, screen.contains("Furniture"));

        screen = run("tap btn_nav");
        assertTrue(screen, screen.contains("VideoListFragment") && screen.contains("#drill"));
        assertFalse(screen, screen.contains("#chair"));
    }

    @Test
    public void eachChoiceListsTheCategoriesOfItsTypeAndNothingPickedDoesNothing() throws Exception {
        openDiy();
        String screen = run("tap btn_next");
        assertTrue(screen, screen.contains("DiyNavigationFragment"));

        // share + item, ask + skill, share + skill
        String[][] choices = {{"1", "1", "Furniture", "Repairs"}, {"0", "2", "Languages", "Cooking"},
                {"1", "2", "Cooking", "Languages"}};
        for (String[] choice : choices) {
            screen = run("item tabhost " + choice[0], "item picker " + choice[1], "tap btn_next");
            assertTrue(screen, screen.contains("DiyCategoriesFragment") && screen.contains(choice[2]));
            assertFalse(screen, screen.contains(choice[3]));
            run("back");
        }
    }

    @Test
    public void recordingFromTheCategoriesUploadsAVideoOfThatType() throws Exception {
        openDiy();
        run("item picker 2", "tap btn_next", "grant on", "tap new_video_shot");
        RecordVideoTest.record(this, mFolder.getRoot());

        run("tap video_displaying_button_next", "item sp_category 1", "type tags bread", "location 40.7 -74.0", "tap button_done");
        String screen = RecordVideoTest.waitFor(this, () -> mDevice.screen().contains("ShareDialog"));

        assertTrue(screen, screen.contains("ShareDialog"));
        JsonObject top = flow(NewVideoInfo.get().getCategory()).get(0).getAsJsonObject();
        assertEquals("bread", top.get("title").getAsString());
        assertEquals(VideoType.DIY_ASK_SKILL.getRequestParam(), top.get("type").getAsInt());
    }
}
