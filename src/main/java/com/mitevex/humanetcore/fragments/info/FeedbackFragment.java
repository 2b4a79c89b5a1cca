/*
 * Shows feedback messages in three swipeable pages, each a list read from the local feedback table
 * where the type equals the page index, and opens an entry screen for a new or a tapped message.
 * The view pager and the tab bar keep each other in step through two listeners, and a page change
 * also restarts the database loader for that page. Loader ids equal page indexes, so each finished
 * cursor goes to the adapter with the same index. On resume it starts a message-list request to
 * the server and reloads the current page from the database.
 */
package com.mitevex.humanetcore.fragments.info;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.InputActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.message.GetMessageListsRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.Feedback;
import com.mitevex.humanetcore.views.adapters.FeedbackAdapter;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.behaviour.SimpleOnTabSelectedListener;

public class FeedbackFragment extends BaseTitledFragment implements View.OnClickListener,
                                                         ViewPagerAdapter.ViewPagerAdapterDelegator,
                                                         AdapterView.OnItemClickListener,
                                                         LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One adapter per page, indexed by page position and by loader id; created with no cursor in
     * onCreateView and filled by onLoadFinished.
     */
    private FeedbackAdapter[] mAdapters = new FeedbackAdapter[3];
    /**
     * Index of the shown page, starting at 0; it is also the type used in the database query and
     * the feedback type passed when a message is opened.
     */
    private int mCurrentTab;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // The tab listener is detached while the tab is selected in code, so that selection
            // does not call setCurrentItem on the pager again; it is attached again right after.
            mTabLayout.setOnTabSelectedListener(null);
            mTabLayout.getTabAt(position).select();
            mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
            // Stored before loading so that later taps and the add button open messages with this
            // page's type.
            mCurrentTab = position;
            loadFromDb(position);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);

        View add = v.findViewById(R.id.btn_add);
        add.setOnClickListener(this);

        mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(this));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        mTabLayout = (TabLayout) v.findViewById(R.id.tabhost);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.feedback_tab_motion));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.feedback_tab_problems));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.feedback_tab_complains));

        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);

        // The adapters are rebuilt each time the view is created; the count 3 must match
        // getPagesCount and the three tabs.
        for(int i = 0; i < 3; i++) {
            mAdapters[i] = new FeedbackAdapter(getActivity(), null, 0);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request's result is not read here; the current page is reloaded from the database
        // right away, without waiting for the request.
        getSpiceManager().execute(new GetMessageListsRequest(), new SimpleRequestListener());
        loadFromDb(mCurrentTab);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The adapter item at the tapped position is a cursor moved to that row, read into a
        // Feedback only to get its id.
        Feedback question = Feedback.fromCursor((Cursor)parent.getAdapter().getItem(position));
        openFeedback(question.getId());
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The "type" value comes from loadFromDb; for example, page 2 gives the selection "type =
        // 2".
        int type = args.getInt("type");

        String where = "type = " + type;
        return new CursorLoader(getActivity(), ContentDescriptor.Feedback.URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The loader id is the page index set in loadFromDb, so it selects the matching adapter;
        // for example, loader 1 fills the second page.
        mAdapters[loader.getId()].swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Detaches the cursor the loader is about to release, so the list no longer reads from it.
        mAdapters[loader.getId()].swapCursor(null);
    }

    protected void openFeedback(final int id) {
        // The current page index is sent as the feedback type, together with the message id, or -1
        // for a new message.
        startActivity(InputActivity.newFeedbackIntent(getActivity(), id, mCurrentTab));
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_add) {
            // -1 stands for a new message with no existing id.
            openFeedback(-1);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }

    @Override
    public int getPagesCount() {
        return 3;
    }

    @Override
    public View getPageAt(final ViewGroup parent, final int position) {
        // A new ListView is made each time the pager asks for a page, but it reuses that page's
        // adapter, so loaded rows survive the view being rebuilt.
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setAdapter(mAdapters[position]);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Returns only the index as text; the tabs carry the visible titles.
        return String.valueOf(position);
    }

    private void loadFromDb(final int type) {
        Bundle args = new Bundle(1);
        args.putInt("type", type);
        // The page index is the loader id, so restartLoader replaces any earlier query for this
        // page with a new one, and the three pages load independently.
        getLoaderManager().restartLoader(type, args, this);
    }

    private SimpleOnTabSelectedListener mOnTabSelectedListener = new SimpleOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // false jumps without the scroll animation; the pager's page listener then updates the
            // current tab index and loads the page.
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }
    };

}
