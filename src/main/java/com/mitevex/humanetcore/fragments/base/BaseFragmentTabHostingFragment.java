/*
 * Hosts child fragments in a ViewPager paired with a TabLayout, and subclasses supply the tab
 * titles and the fragment for each position. onCreateView inflates the layout, adds one tab per
 * title and wires two listeners that keep the tab strip and the pager in step. Each listener
 * detaches the other while it moves its own widget, so one selection never echoes back and forth
 * between them.
 */
package com.mitevex.humanetcore.fragments.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.behaviour.SimpleOnTabSelectedListener;
import com.mitevex.humanetcore.views.utils.UiUtil;

public abstract class BaseFragmentTabHostingFragment extends BaseTitledFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Mirrors a swipe or programmatic page change onto the tab strip, and hides the soft keyboard
     * on every page change.
     */
    private ViewPager.SimpleOnPageChangeListener mOnViewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            UiUtil.hideKeyboard(getActivity());
            // The tab listener is removed around select() because select() would otherwise fire
            // onTabSelected, which would call setCurrentItem again.
            mTabLayout.setOnTabSelectedListener(null);
            mTabLayout.getTabAt(position).select();
            mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        }
    };
    private SimpleOnTabSelectedListener mOnTabSelectedListener = new SimpleOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Detached for the same reason in reverse: setCurrentItem would fire onPageSelected
            // and reselect the tab that was just tapped.
            mViewPager.removeOnPageChangeListener(mOnViewPagerChangeListener);
            mViewPager.setCurrentItem(tab.getPosition(), false);
            mViewPager.addOnPageChangeListener(mOnViewPagerChangeListener);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabhost);
        String[] tabNames = getTabNames();
        for (String tabName : tabNames) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabName));
        }
        // With zero or one title there is nothing to switch between, so the strip is hidden.
        if (tabNames.length <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        mViewPager.addOnPageChangeListener(mOnViewPagerChangeListener);
        return view;
    }

    protected int getLayoutId() {
        return R.layout.fragment_base_tabhost;
    }

    /**
     * Jumps without animation; when the position changes, the pager listener then selects the
     * matching tab.
     */
    public final void openTab(int pos) {
        mViewPager.setCurrentItem(pos, false);
    }

    protected abstract String[] getTabNames();
    protected abstract Fragment getFragmentForTabPosition(int position);

    private class TabsAdapter extends FragmentStatePagerAdapter {

        private final int mCount;

        public TabsAdapter(FragmentManager fm) {
            super(fm);

            // The page count is read only once, so getTabNames must already return its final
            // titles when onCreateView builds this adapter.
            mCount = getTabNames().length;

        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForTabPosition(position);
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

}
