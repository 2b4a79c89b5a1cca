/*
 * Tests for the profile screens, run against server data seeded from a JSON file. Each test drives
 * the app with text commands through `run` and searches the returned screen text. It then reads
 * back from the server through `mServer.call` what the app saved. To read a profile page,
 * `pickers` collects every `CirclePickerView` in the window and `profilePage` keeps the first one
 * inside or outside a `QuestionnaireView`. `titles` then reads that picker's labels by clicking
 * each item. Some tests build widgets directly on the launched activity, and tests that change the
 * default `Locale` restore it in a `finally` block.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitevex.humanetcore.fragments.profile.ProfileFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.views.adapters.CategoryListAdapter;
import com.mitevex.humanetcore.views.adapters.location.CityAutoCompleteAdapter;
import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;
import com.mitevex.humanetcore.views.widgets.CircleView;
import com.mitevex.humanetcore.views.widgets.profile.QuestionnaireView;
import com.valbetec.activities.EditProfileActivity;
import com.valbetec.activities.MainActivity;
import com.valbetec.activities.TokenActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Profiles: the own and other users' (videos, questionnaire, statistics), follow, edit.
 */
public class ProfileTest extends AppTest {

    /** The seed's first user, Boris, with a vlog, a news video and two DIY videos. */
    private static final int BORIS = 1;

    @Override
    protected String seed() {
        // The server data for every test here, which includes Boris and his four videos.
        return "/seed/profile.json";
    }

    /**
     * Fetches a user record from the server, authenticated with the token the app saved at
     * sign-in; the tests pass 0 when they want the signed-in user's own record.
     */
    private JsonObject serverUser(int id) {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("id_user", id);
        return mServer.call("user.get", args).getAsJsonObject("response").getAsJsonObject("user");
    }

    /** Opens Boris's profile from the author name of his vlog, the main screen's first list. */
    private String openBoris() throws Exception {
        return run("tap btn_nav", "tap stream_item_user_name");
    }

    /** The titles of a circle picker's items, each read from the label as a person taps it. */
    private static List<String> titles(CirclePickerView<?> picker) {
        // Starts at child 1 because child 0 is the label that shows the clicked item's title, so
        // each read must come right after its click; the picker is left with its last item
        // clicked.
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < picker.getChildCount(); i++) {
            picker.getChildAt(i).performClick();
            titles.add(((TextView) picker.getChildAt(0)).getText().toString());
        }
        return titles;
    }

    /**
     * Depth-first search that stops at a picker instead of descending into it, so a picker nested
     * inside another picker is not collected.
     */
    private static void pickers(View view, List<CirclePickerView<?>> found) {
        if (view instanceof CirclePickerView) {
            found.add((CirclePickerView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The titles on the profile's questionnaire page, or on its statistics page. */
    private List<String> profilePage(boolean questionnaire) {
        // Takes the first picker whose parent matches the requested page and returns null when
        // none matches; a questionnaire with no answers gives an empty list, as asserted below.
        List<CirclePickerView<?>> found = new ArrayList<>();
        pickers(mDevice.top().getWindow().getDecorView(), found);
        for (CirclePickerView<?> picker : found) {
            if ((picker.getParent() instanceof QuestionnaireView) == questionnaire) {
                return titles(picker);
            }
        }
        return null;
    }

    @Test
    public void theOwnProfileShowsTheRegistrationAndWhatTheEditorSaves() throws Exception {
        register("2015550123", "Anna");
        String screen = run("tap home", "tap avatar");
        // The screen text tags each view's text with its id, so "#first_name" and "#location" pin
        // the values to those fields.
        assertTrue(screen, screen.contains("Anna  #first_name") && screen.contains("United States, New York, English #location"));
        // Right after registration the questionnaire picker has only its label child, so `titles`
        // returns nothing.
        assertEquals(Arrays.asList(), profilePage(true));

        // two interests (a hobby and an interest) and a sport
        screen = run("tap action", "item container:1 2", "item container:3 3", "item container:5 1", "tap btn_next");

        // Saving closes the editor and returns to `MainActivity`, whose fragment stack the screen
        // text lists.
        assertTrue(screen, mDevice.top() instanceof MainActivity && screen.contains("[MenuFragment, ProfileFragment]"));
        JsonObject anna = serverUser(0);
        // The three picked item indices, 2, 3 and 1, should come back as the stored hobbie,
        // interest and sport values; joining them lets one assertion check all three.
        assertEquals("2 3 1", anna.get("hobbie").getAsString() + " " + anna.get("interest").getAsString() + " " + anna.get("sport").getAsString());
        assertEquals(Arrays.asList("Football", "Music", "Technology"), profilePage(true));
    }

    @Test
    public void anotherUsersProfileIsFollowedAndUnfollowedOnTheServer() throws Exception {
        register("2015550123", "Anna");
        String screen = openBoris();
        assertTrue(screen, screen.contains("Boris Petrov #first_name") && screen.contains("United States, New York, English #location"));
        // The action button's selected state shows whether the signed-in user follows this
        // profile.
        assertFalse(mDevice.find("action").isSelected());

        run("tap action");
        assertTrue(mDevice.find("action").isSelected());
        // The server's relationship field is 1 once followed and 0 after unfollowing.
        assertEquals(1, serverUser(BORIS).get("relationship").getAsInt());
        // opened again, the profile shows what the server kept
        run("back", "tap stream_item_user_name");
        assertTrue(mDevice.find("action").isSelected());

        run("tap action");
        assertFalse(mDevice.find("action").isSelected());
        assertEquals(0, serverUser(BORIS).get("relationship").getAsInt());

        // followed, then unfollowed elsewhere: the profile shown again takes the server's word
        run("tap action");
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", PrefHelper.getStringPref("auth_token"));
        args.addProperty("id_user", BORIS);
        // Unfollows through the server directly, so the app doesn't know about the change.
        mServer.call("user.unfollow", args);
        // Pausing and resuming the activity stands in for leaving and returning to the app; the
        // profile reloads on resume and "idle" lets that load finish.
        new Instrumentation().callActivityOnPause(mDevice.top());
        new Instrumentation().callActivityOnResume(mDevice.top());
        run("idle");
        assertFalse(mDevice.find("action").isSelected());
    }

    @Test
    public void anOwnAnswerIsSavedAsTextAndComesBackInTheEditor() throws Exception {
        register("2015550123", "Anna");
        // the pet picker's last item is the own answer, typed into the label
        run("tap home", "tap avatar", "tap action", "item container:9 7", "type container:9:0 Hedgehog", "tap btn_next");
        // The typed own answer is stored as text, not as an item index.
        assertEquals("Hedgehog", serverUser(0).get("pets").getAsString());

        String screen = run("tap action");
        assertTrue(screen, mDevice.top() instanceof EditProfileActivity);
        // Reopening the editor must restore the typed text into the label (child 0) and reselect
        // item 7, the own-answer item picked above.
        CirclePickerView<?> pets = (CirclePickerView<?>) mDevice.find("container:9");
        assertEquals("Hedgehog", ((TextView) pets.getChildAt(0)).getText().toString());
        assertTrue(pets.getChildAt(7).isSelected());
        run("tap btn_next");
        assertEquals(Arrays.asList("Hedgehog"), profilePage(true));
    }

    @Test
    public void thePrivateInfoPageSavesTheNameAndPlace() throws Exception {
        register("2015550123", "Anna");
        // Tab 1 is the private info page; typing "Chi" brings up city suggestions and item 0 picks
        // the first of them.
        String screen = run("tap home", "tap avatar", "tap action", "item tabhost 1", "type first_name Anne",
                "type last_name Smith", "type sp_city Chi", "item sp_city 0", "tap btn_next");

        assertTrue(screen, screen.contains("Anne Smith #first_name") && screen.contains("United States, Chicago, English #location"));
        // The server holds the picked city as its id, here "18", returned as a string.
        assertEquals("18", serverUser(0).get("id_city").getAsString());
    }

    @Test
    public void theStatisticsAddUpTheUsersVideosByType() throws Exception {
        register("2015550123", "Anna");
        openBoris();
        // Tab 2 is the statistics page.
        run("item tabhost 2");

        List<String> titles = profilePage(false);
        // Sorted so that the assertion doesn't depend on the picker's item order; each title is
        // the type name, a newline, then the total duration.
        titles.sort(null);
        // Boris's two DIY videos are summed into one "Do it yourself" entry.
        assertEquals(Arrays.asList("Do it yourself\n00:30", "News\n00:30", "Vlog\n01:15"), titles);

        // the page made again, as the pager does, adds up the same
        ProfileFragment profile = (ProfileFragment) ((FragmentActivity) mDevice.top()).getSupportFragmentManager().findFragmentById(R.id.container);
        // `getStatisticView` builds a fresh page, which is added to the content view so that it is
        // attached and laid out before its picker, child 0, is read.
        ViewGroup page = (ViewGroup) profile.getStatisticView();
        ((ViewGroup) mDevice.top().findViewById(android.R.id.content)).addView(page);
        run("idle");
        titles = titles((CirclePickerView<?>) page.getChildAt(0));
        titles.sort(null);
        assertEquals(Arrays.asList("Do it yourself\n00:30", "News\n00:30", "Vlog\n01:15"), titles);
    }

    @Test
    public void aLongCarouselHoldsEachItemOnceAndOnlyThoseNearTheScreen() throws Exception {
        // A carousel of 30 categories, starting at item 20, is jumped far left to 2 and then far
        // right to 28.
        mDevice.launch();
        Activity activity = mDevice.top();
        CircleLayout carousel = new CircleLayout(activity);
        carousel.setId(R.id.horizontal_list_view);
        activity.addContentView(carousel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<Category> categories = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            categories.add(new Category(i, "Category " + i));
        }
        CategoryListAdapter adapter = new CategoryListAdapter(activity);
        adapter.setData(categories);
        carousel.setAdapter(adapter);
        carousel.setSelectedItem(20);

        for (int target : new int[]{2, 28}) {
            run("item horizontal_list_view " + target);
            Set<Integer> shown = new HashSet<>();
            for (int i = 0; i < carousel.getChildCount(); i++) {
                // `HashSet.add` returns false for a position already seen, so any item held twice
                // fails here.
                assertTrue(shown.add(((CircleLayout.ItemWrapper) carousel.getChildAt(i)).getPosition()));
            }
            // Fewer than 10 children means only the items near the screen were kept rather than
            // all 30.
            assertTrue(shown.toString(), shown.size() < 10);
        }
    }

    @Test
    public void theCircleOverlayTheAvatarAndTheCityListShowWhatTheyAreGiven() throws Exception {
        mDevice.launch();
        Activity activity = mDevice.top();
        // the category picker's circle, as wide as a phone
        CircleView circle = (CircleView) activity.getLayoutInflater().inflate(R.layout.layout_select_category, new LinearLayout(activity), true)
                .findViewById(R.id.video_preview);
        circle.setBackgroundColor(Color.BLACK);
        // Laid out at 512x512, the circle's overlay bitmap must be exactly that wide.
        circle.layout(0, 0, 512, 512);
        assertEquals(512, ((BitmapDrawable) circle.getOverlayView().getBackground()).getBitmap().getWidth());

        CircleImageView avatar = new CircleImageView(activity);
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        avatar.setImageBitmapWithoutRounding(image);
        // The very same `Bitmap` instance must be shown, not a rounded copy.
        assertSame(image, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        // another country chosen: the city list is cleared, then given that country's cities
        CityAutoCompleteAdapter cities = new CityAutoCompleteAdapter();
        cities.set(Arrays.asList(new City("New York"), new City("Chicago")));
        // Clearing before the second `set` must leave only Moscow, not three cities.
        cities.clear();
        cities.set(Arrays.asList(new City("Moscow")));
        assertEquals(1, cities.getCount());
        assertEquals("Moscow", cities.getItem(0).getTitle());
    }

    @Test
    public void theToolbarButtonOpensTheTokensForMeAndDialsOthers() throws Exception {
        register("2015550123", "Anna");
        run("tap home", "tap avatar", "tap token");
        assertTrue(mDevice.top() instanceof TokenActivity);

        // The first back leaves `TokenActivity` and the second leaves the own profile.
        run("back", "back");
        // Both screen texts are joined so that the dial line can be found whichever step printed
        // it.
        String screen = openBoris() + run("tap token");
        // On another user's profile the same button dials that user's number instead of opening
        // the tokens.
        assertTrue(screen, screen.contains("-- to another app: android.intent.action.DIAL tel:+12015550001"));
        assertTrue(screen, mDevice.top() instanceof MainActivity && screen.contains("ProfileFragment"));
    }

    @Test
    public void aPlaceKeepsItsNameInEachLanguageAndACityItsCountry() {
        // a place picked on an English phone leaves the Spanish names as they were
        UserInfo user = new UserInfo();
        user.setCountryEsp("Rusia");
        user.setCityEsp("Moscú");
        user.setCountry("Russia");
        user.setCity("Moscow");
        Locale phone = Locale.getDefault();
        // With a Spanish default locale the getters must return the Spanish names set earlier,
        // which the English setters left unchanged.
        Locale.setDefault(new Locale("es"));
        try {
            assertEquals("Rusia, Moscú", user.getCountry() + ", " + user.getCity());
        } finally {
            // Restores the locale so later tests don't run in Spanish.
            Locale.setDefault(phone);
        }

        // a row of the cities table
        MatrixCursor row = new MatrixCursor(new String[]{"_id", "id", "country_id", "name_eng", "name_rus", "name_esp"});
        row.addRow(new Object[]{1, 18, 3, "Chicago", "Чикаго", "Chicago"});
        row.moveToFirst();
        City city = City.fromCursor(row);
        // `country_id` (3) must come through as the city's country id.
        assertEquals("Chicago 3", city.getTitle() + " " + city.getCountryId());
    }
}
