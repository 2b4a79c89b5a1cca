/*
 * Gives the base category picker three tabs and their video types, and ties the screen to the
 * drawer's flow item and its title.
 */
package com.valbetec.fragments;

import com.mitevex.humanetcore.events.IMenuBindFragment;
import com.mitevex.humanetcore.fragments.base.BaseVideoCategoryPickerFragment;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.valbetec.R;

/**
 * The video flow: categories of vlog, news and "my choice" videos.
 */
public class FlowCategoryPickerFragment extends BaseVideoCategoryPickerFragment implements IMenuBindFragment {

    /**
     * Kept in the same order as the names in getTabNames, so each tab label sits at the same index
     * as its type.
     */
    private static final VideoType[] TYPES = {VideoType.VLOG, VideoType.NEWS, VideoType.MY_CHOICE};

    @Override
    protected String[] getTabNames() {
        return new String[]{getString(R.string.online_tab_vlog), getString(R.string.online_tab_news),
                getString(R.string.online_tab_my_choice)};
    }

    @Override
    protected VideoType[] getVideoTypes() {
        return TYPES;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_flow);
    }

    @Override
    public int getSelectedMenuItem() {
        // Highlights the flow entry in the drawer while this screen is shown.
        return R.id.menu_flow;
    }
}
