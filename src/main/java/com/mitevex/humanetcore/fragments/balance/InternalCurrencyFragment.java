/*
 * Shows the coin balance and a paged transaction history for one balance tab, plus the current
 * user's name and avatar. The list rows come only from a CursorLoader over the local Balances
 * provider, filtered by tab position and ordered newest first. loadServerBalance asks the server
 * for a page of history after the oldest row shown and writes the returned balance to the header.
 * Paging is driven by scrolling: the scroll listener is removed for each request and put back when
 * the loader delivers rows. It stops once a server page holds fewer than LIMIT entries.
 */
package com.mitevex.humanetcore.fragments.balance;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimplePendingRequestListener;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.CoinsRequest;
import com.mitevex.humanetcore.api.response.user.CoinsHistoryListResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.fragments.base.BaseSpiceFragment;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.views.adapters.BalanceListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;

public class InternalCurrencyFragment extends BaseSpiceFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Page size: a response with fewer history entries than this marks the last page.
     */
    private static final int LIMIT = 25;

    /**
     * Base id; onStart adds the tab position so each tab gets its own loader, e.g. position 2 uses
     * 1003.
     */
    private static final int LOADER_ID = 1001;
    private BalanceListAdapter mAdapterHistory;
    private ListView mListView;
    protected TextView balanceTextView;
    private String mBalanceTabType;

    private int mPosition;
    private boolean mIsLastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_balance_currency_internal, container, false);
        // Arguments with "type" and "position" are required here; a fragment without arguments
        // fails on this line.
        mBalanceTabType = getArguments().getString("type");
        mPosition = getArguments().getInt("position");
        balanceTextView = (TextView) view.findViewById(R.id.balance);

        // Starts with no cursor; rows arrive only in onLoadFinished.
        mAdapterHistory = new BalanceListAdapter(container.getContext(), null);
        mListView = (ListView) view.findViewById(R.id.balance_list);
        mListView.setAdapter(mAdapterHistory);

        // The adapter is still empty at this point, so the first request carries no last id.
        loadServerBalance();
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserInfo user = AppUser.getInstance().get();
        if (user != null) {
            fillUserInfo(user, view);
        }

        // If a "user_info" request is still running when the view is created, its result
        // overwrites the cached user fields shown above.
        getSpiceManager().addListenerIfPending(UserInfo.class, "user_info", new SimplePendingRequestListener<UserInfo>() {
            @Override
            public void onRequestSuccess(UserInfo user) {
                super.onRequestSuccess(user);
                fillUserInfo(user, view);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on each start; the loader manager reuses an existing loader with the same id
        // instead of creating a new one.
        getLoaderManager().initLoader(LOADER_ID + mPosition, null, new BalanceLoaderCallbacks());
    }

    private void loadServerBalance() {
        // Removing the listener stops onScroll from firing overlapping requests; onLoadFinished
        // puts it back.
        mListView.setOnScrollListener(null);
        CoinsRequest coinsRequest = new CoinsRequest.Builder(mBalanceTabType, mPosition)
                .build();

        // Rows are sorted newest first, so the last adapter row is the oldest shown and its id
        // marks where the next page starts.
        long lastId = 0;
        if (mAdapterHistory != null && mAdapterHistory.getCount() > 0) {
            lastId = mAdapterHistory.getItemId(mAdapterHistory.getCount() - 1);
            // Clears bit 32 of the row id before sending it, e.g. 0x100000005 becomes 5; ids
            // without that bit pass unchanged.
            lastId &= ~(0x100000000L);
            coinsRequest.setLastId(lastId);
        }

        // The cache key joins tab type and last id, so every page is cached separately, each for
        // one second.
        getSpiceManager().execute(coinsRequest,
                mBalanceTabType + lastId,
                DurationInMillis.ONE_SECOND,
                new SimpleRequestListener<CoinsHistoryListResponse>() {
                    @Override
                    public void onRequestSuccess(CoinsHistoryListResponse response) {
                        obtainBalanceResponse(response);

                        // A null history leaves mIsLastPage false, so scrolling near the end keeps
                        // sending requests.
                        mIsLastPage = (response.getHistory() != null && response.getHistory().size() < LIMIT);
                    }
                });
    }

    /**
     * Writes the formatted balance followed by a space and App.COINS_CODE; subclasses can override
     * how the balance is shown.
     */
    protected void obtainBalanceResponse(CoinsHistoryListResponse response) {
        balanceTextView.setText(String.format("%s %s", BalanceUtil.balanceToString(response.getBalance()), App.COINS_CODE));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mIsLastPage) {
            return;
        }

        // Requests a page when the last visible row is within five of the end; with 30 rows and 10
        // visible, starting at 12 gives 27, no load, while starting at 15 gives 30, which loads.
        if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {
            loadServerBalance();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void fillUserInfo(UserInfo userDto, View view) {
        if (userDto.getFName() != null) {
            ((TextView) view.findViewById(R.id.first_name)).setText(userDto.getFName());
        }
        if (userDto.getAvatarSmall() != null) {
            ImageLoader.getInstance().displayImage(userDto.getAvatarSmall(),
                    (ImageView) view.findViewById(R.id.avatar));
        }
    }

    private class BalanceLoaderCallbacks extends SimpleLoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Filters by tab position and sorts newest first, matching how loadServerBalance
            // treats the last row as the oldest.
            return new CursorLoader(getActivity(),
                    ContentDescriptor.Balances.URI,
                    null,
                    ContentDescriptor.Balances.whereByTabType(mPosition),
                    null,
                    "created_at DESC"
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            mAdapterHistory.swapCursor(cursor);
            // Re-enables paging after every delivery, including the first one.
            mListView.setOnScrollListener(InternalCurrencyFragment.this);
        }
    }
}
