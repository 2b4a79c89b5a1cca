/*
 * Supplies ViewPager pages from a delegator that gives the page count, the titles and the page
 * views, and keeps each created view in a per-position slot. instantiateItem reuses a cached view
 * or asks the delegator once and stores the result. destroyItem only detaches the view, so the
 * cache still holds it. notifyDataSetChanged empties the cache and rebuilds one empty slot per
 * page, so pages are fetched again afterwards.
 */
package com.mitevex.humanetcore.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter{
    private ViewPagerAdapterDelegator mDelegator;
    /**
     * Holds one slot per page index; a null slot means that page has not been built yet.
     */
    private ArrayList<View> mCachedViews = new ArrayList<>(3);

    public ViewPagerAdapter(ViewPagerAdapterDelegator delegator) {
        mDelegator = delegator;
        // The slots are sized from the delegator's count, so the delegator must already report it
        // when it is passed in.
        prepareDummyViews();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        if (position < mCachedViews.size()) {
            v = mCachedViews.get(position);
        }
        if(v == null) {
            v = mDelegator.getPageAt(container, position);
            mCachedViews.set(position, v);
        }
        container.addView(v, 0, new ViewPager.LayoutParams());

        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDelegator.getPageTitle(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDelegator.getPagesCount();
    }

    @Override
    public void notifyDataSetChanged() {
        mCachedViews.clear();

        prepareDummyViews();

        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {return view.equals(object);}

    /**
     * Prepare a new list with an empty slot for each page, so that pages can be cached in instantiateItem
     */
    private void prepareDummyViews() {
        for (int i = 0; i < mDelegator.getPagesCount(); i++){
            mCachedViews.add(null);
        }
    }
    public interface ViewPagerAdapterDelegator {

        View getPageAt(ViewGroup pager, int position);

        CharSequence getPageTitle(int position);

        int getPagesCount();
    }
}
