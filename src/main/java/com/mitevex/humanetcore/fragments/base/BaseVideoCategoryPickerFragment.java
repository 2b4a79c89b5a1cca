/*
 * Shows one page per video type, each a PageView that loads that type's categories and lets the
 * user choose one on a circle layout. The fragment is the ViewPagerAdapter's delegate: it builds
 * pages on demand and keeps them in mPageViews, while the pager listener tracks the current index
 * in mSelectedTab. That index selects the title, video type and chosen category when the user
 * opens the video list or records a new video through CaptureActivity. Pages post a
 * CategoriesLoadedEvent with their category count, and the fragment uses it to toggle the
 * navigation button.
 */
package com.mitevex.humanetcore.fragments.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.CaptureActivity;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.events.CategoriesLoadedEvent;
import com.mitevex.humanetcore.fragments.VideoListFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.modules.CategoriesDataLoader;
import com.mitevex.humanetcore.views.adapters.CategoryListAdapter;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.behaviour.CategoriesListView;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.mitevex.humanetcore.views.widgets.CircleView;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVideoCategoryPickerFragment extends BaseTitledFragment
        implements ViewPagerAdapter.ViewPagerAdapterDelegator, View.OnClickListener {

    /**
     * Index shared by getTabNames, getVideoTypes and mPageViews; it stays 0 until the user changes
     * page.
     */
    private int mSelectedTab;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Runs during construction, before any subclass field is initialised, so getVideoTypes must
     * not depend on instance state.
     */
    private PageView[] mPageViews = new PageView[getVideoTypes().length];

    private View mNavigationButton;
    private ViewPager.SimpleOnPageChangeListener mOnViewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            UiUtil.hideKeyboard(getActivity());
            mSelectedTab = position;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.new_video_shot).setOnClickListener(this);
        mNavigationButton = view.findViewById(R.id.btn_nav);
        mNavigationButton.setOnClickListener(this);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter calls back into getPagesCount, getPageAt and getPageTitle.
        mViewPager.setAdapter(new ViewPagerAdapter(this));

        mTabLayout = (TabLayout) view.findViewById(R.id.tabhost);

        mViewPager.addOnPageChangeListener(mOnViewPagerChangeListener);
        // Builds the tabs from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches the request made in addNewVideo. The result's "category" extra and the
        // current tab's type build the category, and the list opens with isUploading true.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            String title = getTabNames()[mSelectedTab];
            VideoType type = getVideoTypes()[mSelectedTab];

            Category category = Category.getFromDatabase(data.getExtras().getInt("category"), type);

            loadFlowList(category, type, title, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive from the record button, the navigation button and each page's preview
        // circle, which has the id video_preview.
        int id = v.getId();
        if (id == R.id.new_video_shot) {
            addNewVideo();
        } else if (id == R.id.btn_nav || id == R.id.video_preview) {
            loadFlowList(false);
        }
    }

    private void loadFlowList(boolean isUploading) {
        View view = getView();
        if (view == null) {
            return;
        }

        String title = getTabNames()[mSelectedTab];
        VideoType type = getVideoTypes()[mSelectedTab];
        // This is null until the user or the adapter selects a category on that page, and in that
        // case the call below opens nothing.
        Category category = mPageViews[mSelectedTab].mSelectedCategory;

        loadFlowList(category, type, title, isUploading);
    }

    protected void addNewVideo() {

        Intent intent = CaptureActivity.createNewInstance(getActivity(), getVideoTypes()[mSelectedTab]);
        startActivityForResult(intent, 100);
    }

    private void loadFlowList(Category category, VideoType type, String title, boolean isUploading) {
        // Uses nursling id 0 when none is given.
        loadFlowList(category, type, 0, title, isUploading);
    }

    private void loadFlowList(Category category, VideoType type, int nurslingId, String title, boolean isUploading) {
        // Silently does nothing if any argument is null, for example when no category has been
        // selected.
        if (category != null && type != null && title != null) {

            VideoListFragment.Builder builder = new VideoListFragment.Builder(type);
            builder.setCategoryType(category);
            builder.setTitle(title);
            builder.setNurslingId(nurslingId);
            builder.setUploading(isUploading);

            ((BaseActivity) getActivity()).startFragment(builder.build(), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The int is autoboxed to Integer and stored as a Serializable under "tab".
        outState.putSerializable("tab", mSelectedTab);

        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CategoriesLoadedEvent event) {
        if (event.getCount() == 0) {
            // INVISIBLE hides the button but still keeps its space in the layout.
            mNavigationButton.setVisibility(View.INVISIBLE);
        } else {
            mNavigationButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getPagesCount() {
        return getVideoTypes().length;
    }

    @Override
    public View getPageAt(ViewGroup container, int position) {
        // Each call creates a fresh PageView and replaces the array slot. The constructor starts
        // loading that type's categories at once.
        mPageViews[position] = new PageView(container.getContext(), getVideoTypes()[position], getSpiceManager(), getLoaderManager());
        mPageViews[position].setOnPreviewClickListener(this);
        return mPageViews[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabNames()[position];
    }

    @SuppressLint("ViewConstructor")
    private static class PageView extends LinearLayout implements CategoriesListView, CircleLayout.OnItemSelectedListener {

        private CircleView mCircleView;
        private CircleLayout mCircleLayout;
        private CategoryListAdapter mCategoriesAdapter;
        private CategoriesDataLoader mCategoriesDataLoader;
        private Category mSelectedCategory;

        public PageView(Context context, VideoType type, SpiceManager spiceManager, LoaderManager loaderManager) {
            super(context, null);

            setBackgroundResource(R.drawable.background_page);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setOrientation(VERTICAL);
            inflate(context, R.layout.layout_select_category, this);

            mCircleView = (CircleView) findViewById(R.id.video_preview);
            mCircleLayout = (CircleLayout) findViewById(R.id.horizontal_list_view);
            mCircleLayout.setOnItemSelectedListener(this);

            mCategoriesAdapter = new CategoryListAdapter(context);
            mCircleLayout.setAdapter(mCategoriesAdapter);
        
            // The page passes itself as the CategoriesListView, so the loader's results arrive in
            // setCategories.
            mCategoriesDataLoader = new CategoriesDataLoader(spiceManager, loaderManager, this, false);
            mCategoriesDataLoader.loadCategories(type);
        }

        @Override
        public void onItemSelected(Object item) {
            // The selection updates the preview image and is read by the outer fragment when it
            // opens the list.
            mSelectedCategory = (Category) item;
            mCircleView.setImage(mSelectedCategory.getImage());
        }

        @Override
        public void setCategories(final List<Category> categories) {
            if (categories != null && categories.size() != 0) {
                mCircleView.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new CategoriesLoadedEvent(categories.size()));

                // The adapter is rebound only when the data differs, so repeated identical results
                // do not reset the user's selection to the initial position.
                if (!mCategoriesAdapter.isNewDataIdentical(categories)) {
                    mCategoriesAdapter.setData(categories);
                    mCircleLayout.setAdapter(mCategoriesAdapter);
                    mCircleLayout.setSelectedItem(mCategoriesAdapter.getInitialSelectionPosition());
                    mCircleLayout.invalidateAll();
                }

            } else {
                // An empty or null result hides the preview and posts no event.
                mCircleView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public Context getActivity() {
            return getContext();
        }

        public void setOnPreviewClickListener(OnClickListener listener) {
            mCircleView.setOnClickListener(listener);
        }
    }

    protected abstract String[] getTabNames();
    protected abstract VideoType[] getVideoTypes();
}
