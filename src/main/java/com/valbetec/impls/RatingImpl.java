/*
 * Ratings tab configuration with local and global tab names, the local tab at position 0 shown
 * first. getRatingType maps position 0 to LOCAL and returns null for every other position,
 * including 1.
 */
package com.valbetec.impls;

import android.content.Context;

import com.valbetec.R;
import com.mitevex.humanetcore.fragments.balance.RatingsTabFragment;

public class RatingImpl implements RatingsTabFragment.RatingTabView {
    /**
     * Rating type string for the local tab, the same "local" value CurrencyTabViewImpl passes as
     * its type.
     */
    public static final String LOCAL = "local";

    private Context mContext;

    public RatingImpl(Context context) {
        mContext = context;
    }

    @Override
    public String[] getTabNames() {
        return new String[]{
                mContext.getString(R.string.rating_type_local),
                mContext.getString(R.string.rating_type_global)
        };
    }

    @Override
    public int getDefaultTabPosition() {
        return 0;
    }

    @Override
    public String getRatingType(int position) {
        switch (position) {
            case 0: {
                return LOCAL;
            }
            default: {
                return null;
            }
        }
    }
}
