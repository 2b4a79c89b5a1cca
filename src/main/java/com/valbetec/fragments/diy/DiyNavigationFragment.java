/*
 * Do-it-yourself entry screen where the user chooses an action in a two-tab TabLayout (ask or
 * share) and a target in a circular picker (item or skill), then presses next. onPick records the
 * picked id in mSelectedPickerItem. onClick combines that id with the selected tab to choose one
 * of four VideoType values and a display title, then opens DiyCategoriesFragment through the
 * hosting BaseActivity.
 */
package com.valbetec.fragments.diy;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetec.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.events.IMenuBindFragment;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.interfaces.CirclePickerItem;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;

import java.util.ArrayList;

public class DiyNavigationFragment extends BaseTitledFragment implements IMenuBindFragment, View.OnClickListener, CirclePickerView.OnPickListener {
    private TabLayout mTabLayout;
    /**
     * Id of the last picked picker item, SKILL_ID or ITEM_ID; -1 means nothing has been picked
     * yet.
     */
    private int mSelectedPickerItem = -1;

    /**
     * Ids handed to the picker items and compared when choosing type and title; they must differ
     * from each other and from -1.
     */
    private static final int SKILL_ID = 1;
    private static final int ITEM_ID = 2;

    @Override
    public String getTitle() {
        return getString(R.string.diy_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diy, container, false);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabhost);
        // Tab order matters: getSelectedVideoType treats position 0 as ask and any other position
        // as share.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.diy_action_ask));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.diy_action_share));

        CirclePickerView picker = (CirclePickerView) view.findViewById(R.id.picker);
        ArrayList<CirclePickerItem> items = new ArrayList<>(2);
        items.add(new Item(R.drawable.ic_diy_item, ITEM_ID, getString(R.string.diy_target_item)));
        items.add(new Item(R.drawable.ic_diy_skill, SKILL_ID, getString(R.string.diy_target_skill)));
        // The fragment is the pick listener, so each pick updates mSelectedPickerItem.
        picker.fill(items, 30, 120.0, -1, this);

        return view;
    }

    @Override
    public int getSelectedMenuItem() {
        return R.id.do_it;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            VideoType type = getSelectedVideoType();
            String title = getSelectedTitle();
            // A null type means nothing was picked, so the click is ignored.
            if (type != null) {
                ((BaseActivity) getActivity()).startFragment(DiyCategoriesFragment.newInstance(type, title), true);
            }
        }
    }

    /**
     * Example: the ask tab (position 0) with skill picked gives DIY_ASK_SKILL, and the share tab
     * with item picked gives DIY_SHARE_ITEM. Any id other than SKILL_ID counts as item.
     */
    private VideoType getSelectedVideoType() {
        int tabPosition = mTabLayout.getSelectedTabPosition();
        if (mSelectedPickerItem == -1) {
            return null;
        }
        if (tabPosition == 0) {
            // ask
            return mSelectedPickerItem == SKILL_ID ? VideoType.DIY_ASK_SKILL : VideoType.DIY_ASK_ITEM;
        } else {
            // share
            return mSelectedPickerItem == SKILL_ID ? VideoType.DIY_SHARE_SKILL : VideoType.DIY_SHARE_ITEM;
        }
    }

    /**
     * Joins the selected tab's text, ": " and the target label, for example the ask tab text
     * followed by the skill string. Any id other than SKILL_ID yields the item label. Throws
     * NullPointerException if no tab is selected or the tab has no text.
     */
    private String getSelectedTitle() {
        TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        if (tab == null || tab.getText() == null) {
            throw new NullPointerException("tab is null or has no name");
        }
        String title = tab.getText().toString() + ": ";
        if (mSelectedPickerItem == SKILL_ID) {
            return title + getString(R.string.diy_target_skill);
        } else {
            return title + getString(R.string.diy_target_item);
        }
    }

    @Override
    public void onPick(View view, CirclePickerItem item) {
        mSelectedPickerItem = item.getId();
    }

    private class Item implements CirclePickerItem {

        private String mDrawable;
        private int mId;
        private String mTitle;

        public Item(int res, int id, String title) {
            mDrawable = "drawable://" + res;
            mId = id;
            mTitle = title;
        }

        @Override
        public String getDrawable() {
            return mDrawable;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }
    }
}
