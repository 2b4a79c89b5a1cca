package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitevex.humanetcore.model.Category;

import com.valbetec.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Search users by profile, questionnaire and content filters, and the results.
 */
public class SearchTest extends AppTest {

    @Override
    protected String seed() {
        return "/seed/profile.json";
    }

    /** Registers Anna (New York) and opens the search from the drawer. */
    private String openSearch() throws Exception {
        register("2015550123", "Anna");
        return run("tap home", "tap menu_search");
    }

    /** The names in the result list, top to bottom. */
    private List<String> results() {
        ListView list = (ListView) mDevice.find("search_result_list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aQuestionnaireItemFindsTheUsersWhoHaveItAndARowOpensTheProfile() throws Exception {
        assertTrue(openSearch(), mDevice.top() instanceof SearchActivity);
        // the profile and content pages start at the own country: any country on both; interests: Technology
        run("item search_country 0", "item tabhost 1", "item viewPager:1:0:3 3", "item tabhost 2", "item sp_country 0",
                "tap search");
        assertEquals(Arrays.asList("Boris Petrov", "Dmitri Ivanov"), results());

        String screen = run("item search_result_list 1");
        assertTrue(screen, screen.contains("Dmitri Ivanov #first_name") && screen.contains("Russia, Moscow, English #location"));
    }

    @Test
    public void theProfileFiltersMatchTheCityAndANewSearchForgetsTheLastResults() throws Exception {
        openSearch();
        run("type search_city New", "item search_city 0", "tap search");
        assertEquals(Arrays.asList("Boris Petrov"), results());

        // no woman but the searcher lives in New York
        run("back", "tap rb_female", "tap search");
        assertEquals(Arrays.asList(), results());
        assertTrue(((ListView) mDevice.find("search_result_list")).getAdapter().isEmpty());
    }

    @Test
    public void theContentFiltersFindTheAuthorsOfMatchingVideos() throws Exception {
        openSearch();
        // created from today, whatever the time the videos were made
        Calendar today = Calendar.getInstance();
        run("item tabhost 2", "tap created_from");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        run("tap button1", "type tags friends", "tap search");
        assertEquals(Arrays.asList("Clara Diaz"), results());

        // news videos
        run("back", "type tags", "item sp_video_type 3", "tap search");
        assertEquals(Arrays.asList("Boris Petrov"), results());
    }

    @Test
    public void theCategoriesShownAreOnlyThoseOfTheVideoTypeLastPicked() throws Exception {
        openSearch();
        run("item tabhost 2", "item sp_video_type 2");
        Adapter categories = ((Spinner) mDevice.find("sp_category")).getAdapter();
        List<String> shown = new ArrayList<>();
        categories.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < categories.getCount(); i++) {
                    shown.add(((Category) categories.getItem(i)).getTitle());
                }
            }
        });

        // news, whose refresh rewrites the categories table
        run("item sp_video_type 3");
        assertTrue(shown.toString(), shown.contains("Politics") && !shown.contains("Travel"));
    }
}
