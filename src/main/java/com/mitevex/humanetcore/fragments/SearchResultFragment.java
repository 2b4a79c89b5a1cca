/*
 * Shows the stored user search results in a list through a CursorLoader and opens the profile of a
 * tapped user. onCreateView builds the adapter without a cursor, attaches it and the click
 * listener to the list, then starts the loader. The loader callbacks swap each new cursor into the
 * adapter and clear it on reset. A click reads its row from the adapter's current cursor.
 */
package com.mitevex.humanetcore.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.fragments.profile.BaseViewProfileFragment;
import com.mitevex.humanetcore.model.UserFinded;
import com.mitevex.humanetcore.views.adapters.SearchResultAdapter;

/**
 * The users found by the last search, highest rating first, read from the user_search table. The
 * list follows the table, so it fills in when the search request stores its answer. A row opens
 * that user's profile.
 */
public class SearchResultFragment extends BaseTitledFragment implements AdapterView.OnItemClickListener {

    /**
     * Identifies the loader in this fragment's LoaderManager; initLoader with the same id reuses a
     * loader that outlived a view recreation instead of starting a new query.
     */
    private static final int SEARCH_RESULT_LOADER_ID = 4;

    private SearchResultAdapter mAdapter;

    @Override
    public String getTitle() {
        return getString(R.string.search_result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);

        // Starts with no cursor, so the list stays empty until onLoadFinished swaps one in.
        mAdapter = new SearchResultAdapter(getActivity(), null, 0);
        ListView listView = (ListView) view.findViewById(R.id.search_result_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        getLoaderManager().initLoader(SEARCH_RESULT_LOADER_ID, null, new SearchResultLoaderCallbacks());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on getItem returning the adapter's cursor moved to the clicked row,
        // which fromCursor then reads; the id of that row's user selects the profile to open.
        UserFinded user = UserFinded.fromCursor((Cursor) mAdapter.getItem(position));
        ((BaseActivity) getActivity()).startFragment(BaseViewProfileFragment.newInstance(user.getId()), true);
    }

    private class SearchResultLoaderCallbacks extends SimpleLoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection and no selection, so every column of every stored result is loaded,
            // with the highest rating at the top.
            return new CursorLoader(getActivity(), ContentDescriptor.UserSearchResult.URI, null, null, null,
                    ContentDescriptor.UserSearchResult.Cols.RATING + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // swapCursor does not close the old cursor, which is left to the loader that owns it.
            mAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor so the adapter stops using one that the loader is about to close.
            mAdapter.swapCursor(null);
        }
    }
}
