/*
 * Shows one poll and its options and lets the user vote once. The poll passed in is only a
 * starting copy. A server fetch is followed by restarting a cursor loader on the local Votes
 * table; its row replaces mVote, refreshes the adapter state and restarts a second loader for that
 * poll's options, which fills the list. A vote sends a request and, on success, runs the same
 * fetch-and-reload chain. The list then shows the updated poll and stops taking taps if it is
 * marked as voted.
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
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.vote.GetVoteRequest;
import com.mitevex.humanetcore.api.requests.vote.SendVoteRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.vote.VoteResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.vote.Vote;
import com.mitevex.humanetcore.model.vote.VoteOption;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.views.adapters.VoteOptionsAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class VoteFragment extends BaseTitledFragment implements AdapterView.OnItemClickListener {

    private static final int VOTE_LOADER_ID = 1311;
    private static final int OPTIONS_LOADER_ID = 3212;

    private Vote mVote;
    /**
     * True for the user's own polls, which can be viewed but not voted on.
     */
    private boolean mIsMine;

    private VoteOptionsAdapter mAdapter;
    private ListView mOptionsListView;

    /**
     * The poll travels as a Serializable argument so it survives the fragment being recreated;
     * onCreate reads both values back.
     */
    public static VoteFragment newInstance(Vote vote, boolean isMine) {
        VoteFragment fragment = new VoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("vote", vote);
        args.putBoolean("isMine", isMine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVote = (Vote) getArguments().getSerializable("vote");
        mIsMine = getArguments().getBoolean("isMine");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vote_view, container, false);
        ((TextView) view.findViewById(R.id.question)).setText(mVote.getTitle());
        // The adapter starts without a cursor; rows appear only once the options loader delivers
        // one.
        mAdapter = new VoteOptionsAdapter(getActivity(), null, mVote.getMyVote());
        mOptionsListView = (ListView) view.findViewById(R.id.options);
        mOptionsListView.setAdapter(mAdapter);

        // Runs before the first load, so the tap rule and vote counts of the passed-in poll apply
        // at once.
        initAdapter();

        getLoaderManager().initLoader(VOTE_LOADER_ID, null, mLoaderCallback);
        // Only the vote loader is started here; the options loader is started from its callback
        // once the vote row is found.
        reloadVoteOptions();
        return view;
    }

    private void reloadVoteOptions() {
        getSpiceManager().execute(new GetVoteRequest(mVote.getId()), new SimpleRequestListener<VoteResponse>() {
            @Override
            public void onRequestSuccess(VoteResponse voteResponse) {
                // Restarting rather than init makes the loader query again after the server reply,
                // so it picks up changed rows.
                getLoaderManager().restartLoader(VOTE_LOADER_ID, null, mLoaderCallback);
            }
        });
    }

    /**
     * One callback object serves both loaders, which are told apart by id.
     */
    private SimpleLoaderCallbacks<Cursor> mLoaderCallback = new SimpleLoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case VOTE_LOADER_ID:
                    // The poll id is concatenated into the selection; for id 42 it reads "_id =
                    // 42".
                    return new CursorLoader(getActivity(), ContentDescriptor.Votes.URI,
                            null, "_id = " + mVote.getId(), null, null);

                case OPTIONS_LOADER_ID:
                    return new CursorLoader(getActivity(), ContentDescriptor.VoteOptions.URI,
                            null, "vote_id = " + mVote.getId(), null, null);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case VOTE_LOADER_ID:
                    // The options loader is restarted only when the vote row exists. Otherwise the
                    // options list is cleared. The cursor stays open: the loader owns it and hands
                    // it again to a view made anew.
                    if (data.moveToFirst()) {
                        mVote = Vote.fromCursor(data);
                        initAdapter();
                        getLoaderManager().restartLoader(OPTIONS_LOADER_ID, null, mLoaderCallback);
                    } else {
                        mAdapter.swapCursor(null);
                    }
                    break;

                case OPTIONS_LOADER_ID:
                    // swapCursor leaves the previous cursor open, since it is owned by the loader.
                    mAdapter.swapCursor(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Only the options loader's cursor was handed to the adapter, so only its reset clears
            // the adapter.
            switch (loader.getId()) {
                case OPTIONS_LOADER_ID:
                    mAdapter.changeCursor(null);
                    break;
            }
        }
    };

    /**
     * Copies the user's choice and the vote total from mVote into the adapter. Taps vote only when
     * the poll is neither voted yet nor the user's own.
     */
    private void initAdapter() {
        mAdapter.setVoted(mVote.getMyVote());
        mAdapter.setVotedCount(mVote.getTotalVotes());

        if (!mVote.isVoted() && !mIsMine) {
            mOptionsListView.setOnItemClickListener(this);
        } else {
            mOptionsListView.setOnItemClickListener(null);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener is removed before sending, so a second tap cannot submit another vote while
        // the request runs. Only initAdapter restores it, after a reload or a failed request.
        mOptionsListView.setOnItemClickListener(null);
        // The tapped row's cursor is read into a VoteOption, which gives the poll and option ids
        // sent with the request.
        VoteOption option = VoteOption.fromCursor((Cursor) mAdapter.getItem(position));
        getLoader().show();
        AnalyticsHelper.trackEvent(getActivity(), "Участие в голосовании");
        getSpiceManager().execute(new SendVoteRequest(option.getVoteId(), option.getId()),
                new SimpleRequestListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse voteResponse) {
                        // The tap listener is not restored here. The reload reruns initAdapter
                        // with the updated poll, which leaves taps off if that poll is marked as
                        // voted.
                        getLoader().dismiss();
                        reloadVoteOptions();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        // the vote did not go through: the options take taps again
                        getLoader().dismiss();
                        initAdapter();
                    }
                });
    }

    @Override
    public String getTitle() {
        return null;
    }
}
