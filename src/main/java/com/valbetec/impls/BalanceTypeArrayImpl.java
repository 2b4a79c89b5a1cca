/*
 * Resolves the numeric change-type ids in the coin history to a title and an icon. BalanceHelper
 * receives this lookup from App. getById scans the Type values one by one, so an id outside 1 to 3
 * gives null, and callers must handle that.
 */
package com.valbetec.impls;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.model.enums.BalanceChangeType;
import com.mitevex.humanetcore.utils.BalanceHelper;
import com.valbetec.R;

/**
 * The kinds of coin change the server reports in the coin history, looked up by their id.
 */
public class BalanceTypeArrayImpl implements BalanceHelper.BalanceTypeArray {

    @Override
    public BalanceChangeType getById(int value) {
        for (Type type : Type.values()) {
            if (type.getId() == value) {
                return type;
            }
        }
        return null;
    }

    public enum Type implements BalanceChangeType {
        VIDEO_PAID(1, R.string.balance_type_video_paid, R.drawable.ic_balance_currency),
        VIDEO_SOLD(2, R.string.balance_type_video_sold, R.drawable.ic_balance_currency),
        BONUS(3, R.string.balance_type_bonus, R.drawable.ic_rating);

        private final int mId;
        private final int mTitleResId;
        private final int mDrawableResId;

        Type(int id, int titleResId, int drawableResId) {
            mId = id;
            mTitleResId = titleResId;
            mDrawableResId = drawableResId;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public String getTitle() {
            // The title is read from resources on each call, so it follows the current locale. It
            // needs App.getInstance() to be set.
            return App.getInstance().getString(mTitleResId);
        }

        @Override
        public String getDrawable() {
            return "drawable://" + mDrawableResId;
        }
    }
}
