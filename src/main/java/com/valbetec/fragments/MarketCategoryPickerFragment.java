/*
 * Gives the base category picker four tabs of market and crowd video types. The screen has no
 * drawer item of its own, so the drawer highlights balance while it is shown.
 */
package com.valbetec.fragments;

import com.mitevex.humanetcore.events.IMenuBindFragment;
import com.mitevex.humanetcore.fragments.base.BaseVideoCategoryPickerFragment;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.valbetec.R;

/**
 * The market and crowd flow, opened from the balance picker: things for sale or to share, and
 * crowd requests and offers.
 */
public class MarketCategoryPickerFragment extends BaseVideoCategoryPickerFragment implements IMenuBindFragment {

    /**
     * Same index order as getTabNames: sell 0, share 1, ask 2, give 3. BalanceTest opens tab 2 for
     * the ask list and tab 3 for the give list.
     */
    private static final VideoType[] TYPES = {VideoType.MARKET_SELL, VideoType.MARKET_SHARE,
            VideoType.CROWD_ASK, VideoType.CROWD_GIVE};

    @Override
    protected String[] getTabNames() {
        return new String[]{getString(R.string.market_tab_sell), getString(R.string.market_tab_share),
                getString(R.string.crowd_tab_ask), getString(R.string.crowd_tab_give)};
    }

    @Override
    protected VideoType[] getVideoTypes() {
        return TYPES;
    }

    @Override
    public String getTitle() {
        // Line breaks in the resource string are dropped so the title reads as one line.
        return getString(R.string.balance_category_type_market).replace("\n", "");
    }

    @Override
    public int getSelectedMenuItem() {
        return R.id.balance;
    }
}
