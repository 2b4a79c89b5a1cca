/*
 * Hosts three vote tabs and gives each one a list fragment. The first two tabs get a period name
 * and the id that getVoteTypeId maps it to. The third tab gets a list built with no arguments. The
 * class also holds the vote status codes, the period names and two marker annotations.
 */
package com.mitevex.humanetcore.fragments.vote;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.fragments.base.BaseFragmentTabHostingFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VoteTabFragment extends BaseFragmentTabHostingFragment {

    /**
     * Status codes are plain ints with no code 2, so compare them for equality and don't use them
     * as array indexes.
     */
    public static final int ACTIVE = 1;
    public static final int FINISHED = 0;
    public static final int CREATED = 3;
    public static final int DECLINED = 4;

    /**
     * Period names passed to VoteListFragment and translated by getVoteTypeId.
     */
    public static final String NOW = "now", PAST = "past", MY = "my";

    // maps a vote period name to its numeric id: now -> 0, past -> 1, anything else -> 2
    @VotePeriod
    public static int getVoteTypeId(@NonNull String voteType) {
        switch (voteType) {
            case NOW: return 0;
            case PAST: return 1;
            default: return 2;
        }
    }

    /**
     * Both annotations have source retention and no members, so they are gone from the compiled
     * class and only mark intent on declarations.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VoteListStatus {}
    @Retention(RetentionPolicy.SOURCE)
    public @interface VotePeriod {}

    @Override
    public String getTitle() {
        return getString(R.string.vote_title);
    }

    @Override
    protected String[] getTabNames() {
        return new String[]{
                getString(R.string.vote_tab_active),
                getString(R.string.vote_tab_past),
                getString(R.string.vote_tab_my)
        };
    }

    @Override
    protected Fragment getFragmentForTabPosition(int position) {
        // Positions must follow the order of getTabNames; position 2, and any higher one, falls
        // through to the no-argument list.
        switch (position) {
            case 0:
                return VoteListFragment.newInstance(NOW, getVoteTypeId(NOW));
            case 1:
                return VoteListFragment.newInstance(PAST, getVoteTypeId(PAST));
            default:
                return VoteListFragment.newInstance();
        }
    }
}
