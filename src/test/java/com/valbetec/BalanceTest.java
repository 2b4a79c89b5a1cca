/*
 * Robolectric tests that drive the app against a server seeded from /seed/balance.json. They cover
 * the coin history, the local and global rating tabs, buying market and crowd items with game
 * coins and with coins, paging the history, and a history query under a Persian locale. Most tests
 * sign in a seeded user, then move through the screens with device commands. They check the
 * rendered screen text and the server's own user records.
 */
package com.valbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.db.DBHelper;
import com.mitevex.humanetcore.fragments.balance.RatingFragment;
import com.mitevex.humanetcore.model.Balance;
import com.mitevex.humanetcore.model.Rating;
import com.mitevex.humanetcore.utils.PrefHelper;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Balance: coin history, rating (local / global), paying for a video.
 */
public class BalanceTest extends AppTest {

    @Override
    protected String seed() {
        // The seed holds the users that sign in here and the other account, which the tests read
        // with the token "boris".
        return "/seed/balance.json";
    }

    /**
     * Robolectric makes the app again for each test in the same class loader: forget the open
     * database, as a new process would, so the next test's rows are its own.
     */
    @After
    public void forgetTheDatabase() throws Exception {
        // The field name must match DBHelper's static field, or getDeclaredField throws
        // NoSuchFieldException and teardown fails.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs a seeded user in from the launcher (a known number skips the profile). */
    private String signIn(String nationalNumber) throws Exception {
        mDevice.launch();
        // Unlike AppTest.register, sign-in has no name or city steps.
        return run("type phone_number " + nationalNumber, "tap btn_next", "type pin $SMS");
    }

    private JsonObject serverUser(String token) {
        JsonObject args = new JsonObject();
        args.addProperty("auth_token", token);
        // Reads the server's record, not the app's copy, so the checks see what the server stored.
        return mServer.call("user.get", args).getAsJsonObject("response").getAsJsonObject("user");
    }

    private String myToken() {
        return PrefHelper.getStringPref("auth_token");
    }

    @Test
    public void theCurrencyScreenListsTheCoinChangesAndTheBalance() throws Exception {
        signIn("2015550123");

        String screen = run("tap home", "tap balance", "tap currency", "tap btn_next");

        assertTrue(screen, screen.contains("CurrencyFragment") && screen.contains("50 GC #balance"));
        // A missing title gives -1 from indexOf, which fails the 0 < paid check instead of passing
        // the order check.
        int paid = screen.indexOf("Paid for a video"), earned = screen.indexOf("Earned from a video"),
                bonus = screen.indexOf("Bonus");
        // newest first, with the amounts signed
        assertTrue(screen, 0 < paid && paid < earned && earned < bonus);
        // Spending shows as negative and earning as positive.
        assertTrue(screen, screen.indexOf("-15 GC") < screen.indexOf("+45 GC"));
    }

    @Test
    public void theRatingTabsAskForTheLocalAndTheGlobalList() throws Exception {
        signIn("2015550123");

        String local = run("tap home", "tap balance", "tap rating", "tap btn_next");
        assertTrue(local, local.contains("Rating: 12") && local.contains("You are ahead of 50% of users") && local.contains("Carla Diaz"));
        // Dmitri appears only in the global list, so his absence shows that the local tab
        // filtered.
        assertFalse(local, local.contains("Dmitri"));
        // the global tab sends no type: everyone, best first
        String all = run("item tabhost 1");
        assertTrue(all, all.contains("You are ahead of 25% of users"));
        assertTrue(all, all.indexOf("Dmitri Orlov") < all.indexOf("Boris Kay") && all.contains("Eva Moss"));

        // an answer without the top list shows the rating and no list
        Fragment tabs = ((FragmentActivity) mDevice.top()).getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment rating = tabs.getChildFragmentManager().getFragments().get(0);
        // setRating is private, so it is called through reflection with a Rating parsed from JSON
        // that has only a rating and a position.
        Method setRating = RatingFragment.class.getDeclaredMethod("setRating", Rating.class);
        setRating.setAccessible(true);
        setRating.invoke(rating, new Gson().fromJson("{\"rating\": 3, \"position\": 40}", Rating.class));
        assertEquals("You are ahead of 40% of users", ((TextView) rating.getView().findViewById(R.id.rate_position)).getText().toString());
        assertEquals(0, ((ListView) rating.getView().findViewById(R.id.tops_list)).getCount());
    }

    @Test
    public void buyingForGameCoinsMovesThemAndAShortGameBalanceIsRefusedByTheApp() throws Exception {
        signIn("2015550123");
        run("tap home", "tap balance", "tap crowd", "tap btn_next", "tap btn_nav");

        String screen = run("tap buy_btn 0");
        // a sale has no earned total to show: the row keeps its time
        assertFalse(screen, screen.contains("30/30"));
        screen = run("tap btn_confirm");

        assertTrue(screen, screen.contains("-- toast You paid 30 GC"));
        // The buyer keeps 10 after paying 30, so the seed gives this user 40 game coins.
        assertEquals(10, serverUser(myToken()).get("ggc").getAsInt());
        assertEquals(30, serverUser("boris").get("ggc").getAsInt());
        // the paid row (not another one) is no longer for sale
        assertFalse(mDevice.findAll("buy_btn").get(0).isEnabled());
        assertTrue(mDevice.findAll("buy_btn").get(1).isEnabled());

        // 10 game coins left: the app refuses the next 30 itself
        screen = run("tap buy_btn 1");
        // 10 < 30, and App sets BalanceUtil.checkBalance, so the app refuses the purchase without
        // a request. Boris's 30 shows that no coins moved.
        assertTrue(screen, screen.contains("Your balance is not enough for this"));
        assertFalse(screen, screen.contains("btn_confirm"));
        assertEquals(30, serverUser("boris").get("ggc").getAsInt());
    }

    @Test
    public void buyingForCoinsShowsInTheHistoryAndTooFewCoinsAreRefused() throws Exception {
        signIn("2015550123");
        run("tap home", "tap balance", "tap crowd", "tap btn_next", "item tabhost 3", "tap btn_nav");

        String screen = run("tap buy_btn 1");
        assertTrue(screen, screen.contains("-- toast Thank you for taking part"));
        assertEquals(25, serverUser("boris").get("balance").getAsInt());

        // 30 coins left for a 100 coin offer
        screen = run("tap buy_btn 0");
        assertTrue(screen, screen.contains("Your balance is not enough for this"));

        screen = run("back", "back", "back", "tap currency", "tap btn_next");
        assertTrue(screen, screen.contains("30 GC #balance"));
        // The newest change, -20, comes above the older -15. 50 - 20 leaves the 30 shown.
        assertTrue(screen, screen.indexOf("-20 GC") < screen.indexOf("-15 GC"));

        // 30 coins are enough for a single contribution of 10 to a 100 coin ask
        screen = run("back", "tap crowd", "tap btn_next", "item tabhost 2", "tap btn_nav", "tap buy_btn 0");
        // The text shows the amount raised against the target, 10 of 100.
        assertTrue(screen, screen.contains("-- toast You donated 10 GC") && screen.contains("10/100 gc"));
        // 25 + 10 = 35 for the owner of the ask.
        assertEquals(35, serverUser("boris").get("balance").getAsInt());
    }

    @Test
    public void scrollingToTheEndOfTheHistoryLoadsTheOlderPage() throws Exception {
        signIn("2015550144");
        run("tap home", "tap balance", "tap currency", "tap btn_next");
        ListView list = (ListView) mDevice.find("balance_list");
        // The first history page holds 25 rows.
        assertEquals(25, list.getCount());

        list.setSelection(24);
        // Lets the load that the end of the list starts finish before counting.
        mDevice.idle();

        // the 2 changes older than the page's last
        assertEquals(27, list.getCount());
    }

    @Test
    public void aTabsCoinChangesAreFoundOnAPhoneWithPersianDigits() {
        Balance change = new Balance();
        change.setId(7);
        ContentResolver resolver = mDevice.getApp().getContentResolver();
        // toContentValues(2) stores the row under tab type 2, the type the query below selects.
        resolver.insert(ContentDescriptor.Balances.URI, change.toContentValues(2));
        Locale phone = Locale.getDefault();
        // Persian formats numbers with non-ASCII digits, so this checks that the tab-type where
        // clause still matches the stored row.
        Locale.setDefault(new Locale("fa"));
        try (Cursor rows = resolver.query(ContentDescriptor.Balances.URI, null, ContentDescriptor.Balances.whereByTabType(2), null, null)) {
            assertEquals(1, rows.getCount());
        } finally {
            // Restores the default locale so later tests format numbers as before.
            Locale.setDefault(phone);
        }
    }
}
