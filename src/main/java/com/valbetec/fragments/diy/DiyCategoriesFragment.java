package com.valbetec.fragments.diy;

import android.os.Bundle;

import com.mitevex.humanetcore.fragments.base.BaseVideoCategoryPickerFragment;
import com.mitevex.humanetcore.model.enums.VideoType;

/**
 * The categories of one DIY video type under the title chosen on the DIY screen: one page that
 * opens a category's videos or records a new video into it.
 */
public class DiyCategoriesFragment extends BaseVideoCategoryPickerFragment {

    public static DiyCategoriesFragment newInstance(VideoType type, String title) {
        DiyCategoriesFragment fragment = new DiyCategoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String[] getTabNames() {
        return new String[]{getTitle()};
    }

    /**
     * Always one type. The base class sizes its pages from this array while it is being
     * constructed, before the arguments are set, so the array has its length even then.
     */
    @Override
    protected VideoType[] getVideoTypes() {
        VideoType type = getArguments() != null ? (VideoType) getArguments().getSerializable("type") : null;
        return new VideoType[]{type};
    }

    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }
}
