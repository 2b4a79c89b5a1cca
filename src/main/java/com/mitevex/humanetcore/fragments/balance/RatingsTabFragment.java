package com.mitevex.humanetcore.fragments.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.fragments.base.BaseFragmentTabHostingFragment;

/**
 * The ratings, one tab per rating type. The app installs the tabs through setImpl before the
 * screen is shown.
 */
public class RatingsTabFragment extends BaseFragmentTabHostingFragment {

    private static RatingTabView sImpl;

    public static void setImpl(RatingTabView impl) {
        sImpl = impl;
    }

    public interface RatingTabView {

        String[] getTabNames();

        int getDefaultTabPosition();

        /**
         * The type sent with the rating request of the tab at that position.
         */
        String getRatingType(int position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored pager keeps the tab it was on.
        if (savedInstanceState == null) {
            openTab(sImpl.getDefaultTabPosition());
        }
    }

    @Override
    protected String[] getTabNames() {
        return sImpl.getTabNames();
    }

    @Override
    protected Fragment getFragmentForTabPosition(int position) {
        return RatingFragment.newInstance(sImpl.getRatingType(position));
    }

    @Override
    public String getTitle() {
        return getString(R.string.balance_category_type_rating);
    }
}
