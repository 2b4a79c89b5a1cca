/*
 * Builds a three-tab search screen whose profile, questionnaire and content pages sit in a
 * ViewPager kept in step with a TabLayout in both directions. Each page view is created on first
 * request and then held in a field, so criteria typed into it survive paging. The search button
 * gathers criteria from every page created so far into one ArgsMap, deletes the stored search
 * results, starts the user search request and asks the hosting SearchActivity to show the results
 * screen.
 */
package com.mitevex.humanetcore.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.SearchActivity;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.SearchUserRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.behaviour.SimpleOnTabSelectedListener;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.search.SearchContentLayout;
import com.mitevex.humanetcore.views.widgets.search.SearchProfileLayout;
import com.mitevex.humanetcore.views.widgets.search.SearchQuestionnaireLayout;

public class SearchFragment extends BaseTitledFragment implements
        ViewPagerAdapter.ViewPagerAdapterDelegator,
        View.OnClickListener {

    TabLayout mTabLayout;

    ViewPager mViewPager;

    private SearchProfileLayout mSearchProfileLayout = null;
    private SearchQuestionnaireLayout mSearchQuestionaryLayout = null;
    private SearchContentLayout mSearchContentLayout = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_search, container, false);

        mTabLayout = (TabLayout) root.findViewById(R.id.tabhost);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.search_tab_profile));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.search_tab_questions));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.search_tab_content));
        // Tab taps move the pager, while pager swipes select the tab in mOnPageChangeListener;
        // together these keep both widgets on the same index.
        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);

        mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
        // The adapter takes this fragment as its delegator, so page count and page views come from
        // getPagesCount and getPageAt.
        mViewPager.setAdapter(new ViewPagerAdapter(this));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        UiUtil.hideKeyboard(getActivity());

        root.findViewById(R.id.search).setOnClickListener(this);

        return root;
    }

    @Override
    public void onPause() {
        UiUtil.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public View getPageAt(final ViewGroup container, final int position) {
        View view = null;
        switch (position) {
            case 0:
                if (mSearchProfileLayout == null) {
                    mSearchProfileLayout = new SearchProfileLayout(getActivity(), getSpiceManager());
                }
                view = mSearchProfileLayout;
                break;
            case 1:
                if (mSearchQuestionaryLayout == null) {
                    mSearchQuestionaryLayout = new SearchQuestionnaireLayout(getActivity());
                }
                view = mSearchQuestionaryLayout;
                break;
            case 2:
                if (mSearchContentLayout == null) {
                    mSearchContentLayout = new SearchContentLayout(getActivity(), getSpiceManager(), getLoaderManager());
                }
                view = mSearchContentLayout;
                break;
        }
        return view;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // The title is only the index as text, e.g. "1"; the visible labels come from the tabs
        // added in onCreateView.
        return String.valueOf(position);
    }

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // detach the tab listener so selecting the tab does not move the pager again
            mTabLayout.setOnTabSelectedListener(null);
            mTabLayout.getTabAt(position).select();
            mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
            UiUtil.hideKeyboard(getActivity());
        }
    };

    private SimpleOnTabSelectedListener mOnTabSelectedListener = new SimpleOnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            // Passing false switches pages without the smooth scroll animation.
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }
    };

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.search) {
            search();
        }
    }

    private void search() {
        // Pages the user never opened still have null fields and add nothing to the map, so only
        // visited tabs add criteria.
        final ArgsMap argsMap = new ArgsMap();
        if (mSearchProfileLayout != null) {
            mSearchProfileLayout.grabSearchInfo(argsMap);
        }
        if (mSearchQuestionaryLayout != null) {
            mSearchQuestionaryLayout.grabSearchInfo(argsMap);
        }
        if (mSearchContentLayout != null) {
            mSearchContentLayout.grabSearchInfo(argsMap);
        }
        // Old result rows are deleted first, so the results screen does not mix earlier results
        // with those of this request.
        App.getInstance().getContentResolver()
                .delete(ContentDescriptor.UserSearchResult.URI, null, null);
        getSpiceManager().execute(new SearchUserRequest(argsMap), new SimpleRequestListener());
        ((SearchActivity) getActivity()).openSearchResult();
    }

    @Override
    public String getTitle() {
        return getString(R.string.search);
    }

    @Override
    public int getPagesCount() {
        // Must stay equal to the three tabs and the three cases handled in getPageAt.
        return 3;
    }
}
