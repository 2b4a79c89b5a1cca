/*
 * Gives every ViewPager.OnPageChangeListener callback an empty body, so a subclass overrides only
 * the ones it needs; the class is marked deprecated.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.support.v4.view.ViewPager;

@Deprecated
public class SimpleOnViewPagerChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
