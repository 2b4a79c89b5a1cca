package com.mitevex.humanetcore.views.behaviour;

import android.support.design.widget.TabLayout;

/**
 * A TabLayout listener whose methods do nothing; override the ones needed.
 */
public class SimpleOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
