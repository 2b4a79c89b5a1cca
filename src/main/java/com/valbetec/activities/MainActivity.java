/*
 * Main screen built on BaseMainActivity: it supplies the drawer, starts on the video flow and maps
 * each clicked view id to what it opens. Drawer targets replace the root fragment through
 * startRootFragment. Search starts its own activity. The rating, crowd and currency ids go through
 * startFragment with true. Any id not matched here is ignored.
 */
package com.valbetec.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.activities.BaseMainActivity;
import com.mitevex.humanetcore.fragments.BaseMenuFragment;
import com.mitevex.humanetcore.fragments.balance.CurrencyFragment;
import com.mitevex.humanetcore.fragments.balance.RatingsTabFragment;
import com.mitevex.humanetcore.fragments.info.FeedbackFragment;
import com.mitevex.humanetcore.fragments.info.InfoFragment;
import com.mitevex.humanetcore.fragments.vote.VoteTabFragment;
import com.valbetec.R;
import com.valbetec.fragments.FlowCategoryPickerFragment;
import com.valbetec.fragments.HenezisNavigationBalanceFragment;
import com.valbetec.fragments.MarketCategoryPickerFragment;
import com.valbetec.fragments.MenuFragment;
import com.valbetec.fragments.diy.DiyNavigationFragment;

/**
 * The main screen: the drawer menu and the screens it opens, starting with the video flow.
 */
public class MainActivity extends BaseMainActivity {

    public static void startNewInstance(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
        // NEW_TASK lets a context that is not an activity start it, as SplashActivity does.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected BaseMenuFragment createMenuFragment() {
        return new MenuFragment();
    }

    @Override
    protected Fragment createStartFragment() {
        return new FlowCategoryPickerFragment();
    }

    @Override
    protected void navigate(int viewId) {
        if (viewId == R.id.menu_flow) {
            // Each visit builds a new fragment instead of reusing a shown one.
            startRootFragment(new FlowCategoryPickerFragment());
        } else if (viewId == R.id.balance) {
            startRootFragment(HenezisNavigationBalanceFragment.newInstance());
        } else if (viewId == R.id.do_it) {
            startRootFragment(new DiyNavigationFragment());
        } else if (viewId == R.id.menu_vote) {
            startRootFragment(new VoteTabFragment());
        } else if (viewId == R.id.menu_feedback) {
            startRootFragment(FeedbackFragment.newInstance());
        } else if (viewId == R.id.menu_info) {
            startRootFragment(InfoFragment.newInstance());
        } else if (viewId == R.id.menu_search) {
            // Search is the only target that is a separate activity, so the fragment shown behind
            // it is left in place.
            startActivity(new Intent(this, SearchActivity.class));
        } else if (viewId == R.id.rating) {
            // These three ids are not among MenuFragment's drawer items; the tests reach them
            // after tapping balance.
            startFragment(new RatingsTabFragment(), true);
        } else if (viewId == R.id.crowd) {
            startFragment(new MarketCategoryPickerFragment(), true);
        } else if (viewId == R.id.currency) {
            startFragment(new CurrencyFragment(), true);
        }
    }
}
