/*
 * Shows three read-only text pages, terms, privacy and tips, in a swipeable pager with matching
 * tabs. Each page is built with a fresh list adapter and a background task that reads a bundled
 * asset chosen by page and system language, splits it into paragraphs and hands them to that
 * adapter. Parsed texts are cached per asset path in a map shared by every task of the fragment,
 * so rebuilding a page does not read the file again. The pager and the tabs keep each other in
 * step through two listeners.
 */
package com.mitevex.humanetcore.fragments.info;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.views.adapters.TipsAdapter;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.behaviour.SimpleOnTabSelectedListener;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

public class InfoFragment extends Fragment implements ViewPagerAdapter.ViewPagerAdapterDelegator {

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parsed texts, keyed by asset path, so a page rebuilt for the same language does not read its
     * file again. The pages' loaders use it from several threads at once.
     */
    private ConcurrentHashMap<String, String[]> mTexts = new ConcurrentHashMap<>();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);

        // disable add button
        View add = v.findViewById(R.id.btn_add);
        // The shared layout has an add button; these pages are read-only, so it is removed from
        // layout with GONE rather than just hidden.
        add.setVisibility(View.GONE);

        mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(this));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        mTabLayout = (TabLayout) v.findViewById(R.id.tabhost);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.info_tab_agreement));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.info_tab_privacy));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.info_tab_about));

        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        return v;
    }

    @Override
    public int getPagesCount() {
        return 3;
    }

    @Override
    public View getPageAt(final ViewGroup parent, final int position) {
        // A new empty adapter for each page build; the text task fills it later.
        TipsAdapter adapter = new TipsAdapter(getActivity());
        String what;
        switch(position) {
            case 0:
                what = "terms";
                break;
            case 1:
                what = "privacy";
                break;
            // Position 2, and any other index, falls back to the tips text.
            default:
                what = "tips";
                break;
        }
        String link = buildLink(what);
        // The thread pool lets the three pages load in parallel instead of waiting on each other
        // in the default serial executor.
        new TextLoader(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Returns only the index as text; the tabs carry the visible titles.
        return String.valueOf(position);
    }

    private String buildLink(final String what) {
        // Builds the asset path from the text name and the system language's request parameter;
        // for example, page 1 with parameter p gives "texts/privacy/p.html".
        return String.format("texts/%s/%s.html", what, Language.getSystem().getRequestParam());
    }

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // The tab listener is detached while the tab is selected in code, so that selection
            // does not move the pager again; it is attached again right after.
            mTabLayout.setOnTabSelectedListener(null);
            mTabLayout.getTabAt(position).select();
            mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        }
    };

    private SimpleOnTabSelectedListener mOnTabSelectedListener = new SimpleOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }
    };

    /**
     * Background task bound to one page's adapter: doInBackground runs on a pool thread, and
     * onPostExecute delivers the paragraphs on the main thread.
     */
    private class TextLoader extends AsyncTask<String, Void, String[]> {
        final TipsAdapter tipsAdapter;

        public TextLoader(final TipsAdapter tipsAdapter) {
            this.tipsAdapter = tipsAdapter;
        }

        @Override
        protected String[] doInBackground(final String... params) {
            try {
                // Two tasks for the same path can both miss the cache and both read the file; the
                // later put overwrites the entry with an array of the same content.
                String[] array = mTexts.get(params[0]);
                if(array == null) {
                    String data = IOUtils.toString(getActivity().getAssets().open(params[0]));
                    // Every "&" character is removed from the whole text before splitting.
                    data = data.replaceAll("&", "");
                    // Each "<br/>" separates two paragraphs; a text without one gives a
                    // single-element array.
                    array = data.split("<br/>");
                    mTexts.put(params[0], array);
                }
                return array;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String[] strings) {
            super.onPostExecute(strings);
            // The result is dropped when the fragment is not visible, for example after the user
            // has left it; a parsed array stays cached for the next build.
            if(isVisible()) {
                tipsAdapter.setData(strings);
            }
        }
    }
}
