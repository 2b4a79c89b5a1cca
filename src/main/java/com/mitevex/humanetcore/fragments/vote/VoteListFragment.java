/*
 * Lists polls from the local Votes table in one of two modes: the user's own polls, or other polls
 * of a given period. onCreateView sends the matching list request to the server and starts a
 * cursor loader whose selection depends on the mode; that loader's cursor is what fills the list.
 * Tapping a row opens VoteFragment for that poll, and the add button opens the poll-creation
 * screen.
 */
package com.mitevex.humanetcore.fragments.vote;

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
import com.mitevex.humanetcore.activities.InputActivity;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.vote.GetMyVotesListRequest;
import com.mitevex.humanetcore.api.requests.vote.GetVotesListRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.vote.Vote;
import com.mitevex.humanetcore.views.adapters.VoteListAdapter;

public class VoteListFragment extends BaseTitledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int POLL_LOADER_ID = 2;

    private VoteListAdapter mVoteListAdapter;
    /**
     * True in the own-polls mode. It is set in onCreateView before the loader starts, because
     * onCreateLoader reads it.
     */
    private boolean mIsMine;

    /**
     * Without arguments the fragment opens in the own-polls mode.
     */
    public static VoteListFragment newInstance() {
        return new VoteListFragment();
    }

    /**
     * The period name goes only to the server request; periodId is both sent and used as the local
     * type filter.
     */
    public static VoteListFragment newInstance(String period, int periodId) {
        VoteListFragment voteListFragment = new VoteListFragment();
        Bundle args = new Bundle();
        args.putString("period", period);
        args.putInt("periodId", periodId);
        voteListFragment.setArguments(args);
        return voteListFragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.vote_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vote_list, container, false);
        mVoteListAdapter = new VoteListAdapter(getActivity(), null);
        ListView listView = (ListView) view.findViewById(R.id.vote_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mVoteListAdapter);
        view.findViewById(R.id.btn_add).setOnClickListener(this);

        // The "period" key alone selects the mode; if periodId is absent, getInt returns 0.
        if (getArguments() != null && getArguments().containsKey("period")) {
            String period = getArguments().getString("period");
            int periodId = getArguments().getInt("periodId");
            // The response is not read here; the list changes only through the loader's cursor.
            getSpiceManager().execute(new GetVotesListRequest(period, periodId), new SimpleRequestListener());
        } else {
            mIsMine = true;
            // The adapter is switched to its own-polls mode as well.
            mVoteListAdapter.setMyVotes(true);
            getSpiceManager().execute(new GetMyVotesListRequest(), new SimpleRequestListener());
        }

        getLoaderManager().initLoader(POLL_LOADER_ID, Bundle.EMPTY, new LoaderCallback());
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add) {
            view.getContext().startActivity(InputActivity.newPollIntent(view.getContext()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's cursor is read into a Vote and the mode is passed on, so own polls open
        // without voting.
        Vote vote = Vote.fromCursor((Cursor) mVoteListAdapter.getItem(position));
        ((BaseActivity) getActivity()).startFragment(VoteFragment.newInstance(vote, mIsMine), true);
    }

    private class LoaderCallback extends SimpleLoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String selection;

            // In the other mode, periodId 3 gives "type = 3 AND IS_MY_INITIATED != 1", which keeps
            // the user's own polls out of period lists.
            if (mIsMine) {
                selection = "IS_MY_INITIATED = 1";
            } else {
                selection = "type = " + getArguments().getInt("periodId") +
                        " AND IS_MY_INITIATED != 1";
            }

            return new CursorLoader(getActivity(), ContentDescriptor.Votes.URI, null,
                    selection, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mVoteListAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mVoteListAdapter.changeCursor(null);
            mVoteListAdapter = null;
        }
    }
}
