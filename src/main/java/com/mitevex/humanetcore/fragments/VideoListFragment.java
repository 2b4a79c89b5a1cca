/*
 * Shows a list of videos for one screen, read through a CursorLoader from the local Videos table
 * filtered by screen, while VideoListLoaderPresenter fetches pages from the network. Fragment
 * arguments, usually written by the nested Builder, set the type, category, reply, nursling, user
 * and start position in onCreate; onCreateView then starts the cursor loader and the first page
 * load. Scrolling near the end asks for the next page, and each cursor delivery restores the start
 * position, re-attaches the scroll listener and hands not-yet-cached video URLs to
 * VideoCacherPresenter. Tapping a video opens PlayFlowActivity with every listed video and the
 * tapped index.
 */
package com.mitevex.humanetcore.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.PlayFlowActivity;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.UploadingMedia;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.Screen;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.presenters.video.VideoCacherPresenter;
import com.mitevex.humanetcore.presenters.video.VideoListLoaderPresenter;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.views.IVideoListView;
import com.mitevex.humanetcore.views.adapters.VideoListAdapter;
import com.mitevex.humanetcore.views.dialogs.ProgressDialog;
import com.mitevex.humanetcore.views.widgets.items.VideoItemView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseTitledFragment implements
        VideoItemView.OnVideoChooseListener,
        IVideoListView,
        AbsListView.OnScrollListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER = 1000;
    private ListView mVideoListView;
    private VideoListAdapter mVideoListAdapter;
    private Category mCategory;
    /**
     * Set in addVideos once a page comes back shorter than Constants.LIMIT; while true, onScroll
     * stops asking for more.
     */
    private boolean mIsLastPage;
    private int mLastVisiblePosition;

    private VideoCacherPresenter mVideoCacherPresenter;
    private VideoListLoaderPresenter mVideoListLoaderPresenter;

    private Video mVideoParent;
    private int mReplyId;
    private VideoType mVideoType;
    private String mTitle;
    /**
     * One-time scroll target from the "position" argument, set to -1 after use in onLoadFinished.
     */
    private int mScrollTo;
    private int mNurslingId;
    private int mUserId;

    /**
     * How many adapter rows from the top have already been passed to the cacher, so runPreloader
     * never sends the same row twice.
     */
    private int mLoadedCount;
    private static final int PRELOAD_COUNT = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoCacherPresenter = new VideoCacherPresenter();
        mVideoListLoaderPresenter = new VideoListLoaderPresenter();
        mVideoListLoaderPresenter.setVideoListView(this);
        mVideoCacherPresenter.setSpiceManager(getSpiceManager());
        mVideoListLoaderPresenter.setSpiceManager(getSpiceManager());

        // The arguments bundle must be present, since it is read without a null check; each key is
        // optional and missing ints stay 0.
        Bundle bundle = getArguments();

        if (bundle.containsKey("type")) {
            mVideoType = (VideoType) bundle.getSerializable("type");
        }

        if (bundle.containsKey("category")) {
            mCategory = (Category) bundle.getSerializable("category");
            if (mCategory != null) {
                mVideoListLoaderPresenter.setFlowRequestParams(mCategory.getParams());
            }
        }

        if (bundle.containsKey("reply_id")) {
            mReplyId = bundle.getInt("reply_id");
            mVideoListLoaderPresenter.setReplayId(mReplyId);
        }

        if (bundle.containsKey("nursling_id")) {
            mNurslingId = bundle.getInt("nursling_id");
            mVideoListLoaderPresenter.setPetId(mNurslingId);
        }

        if (bundle.containsKey("userId")) {
            mUserId = bundle.getInt("userId");
            mVideoListLoaderPresenter.setUserId(mUserId);
        }

        if (bundle.containsKey("parent")) {
            mVideoParent = (Video) bundle.getSerializable("parent");
        }

        if (bundle.containsKey("position")) {
            // The start position feeds both the one-time scroll after loading and the selection
            // restored in onResume.
            mScrollTo = mLastVisiblePosition = bundle.getInt("position");
        }

        mTitle = bundle.getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list, container, false);

        mVideoListView = (ListView) root.findViewById(R.id.video_list_view);
        mVideoListAdapter = new VideoListAdapter(getActivity(), null,
                AppUser.getInstance().getUid(), mVideoType, mCategory, mVideoParent);
        mVideoListView.setAdapter(mVideoListAdapter);
        mVideoListAdapter.setOnVideoChooseListener(this);

        Bundle bundle = new Bundle(1);
        // The Screen ordinal in this bundle becomes the "screen=" filter in onCreateLoader, so
        // this list reads only rows stored for that screen.
        bundle.putInt("screen", getScreen().ordinal());
        getActivity().getLoaderManager().restartLoader(LOADER, bundle, this);

        loadList();

        // The progress dialog shown here is dismissed by onEvent when an UploadingMedia event
        // arrives.
        if (getArguments() != null && getArguments().getBoolean("isUploading") && !NetworkUtil.isOfflineMode(getActivity())) {
            final ProgressDialog loader = getLoader();
            loader.setCancelable(true);
            loader.show();
        }

        return root;
    }

    private void loadList() {
        if (!NetworkUtil.isOfflineMode()) {
            mVideoListLoaderPresenter.loadPage();
        }
    }

    @Override
    public void addVideos(List<Video> videos) {
        // The rows themselves arrive through the cursor loader; this callback only decides from
        // the page size whether more pages exist.
        mIsLastPage = videos.size() < Constants.LIMIT;
    }

    @Override
    public long getLastVideoId() {
        long lastId = 0;
        if (mVideoListAdapter.getCount() > 0) {
            lastId = Video.fromCursor((Cursor) mVideoListAdapter.getItem(mVideoListView.getCount() - 1)).getVideoId();
        }
        return lastId;
    }

    private Screen getScreen() {
        // MY_PROFILE when "isMyStream" is set, otherwise LIST_FLOW; the same ordinal is used for
        // the loader filter and getScreenId.
        return getArguments().getBoolean("isMyStream") ? Screen.MY_PROFILE : Screen.LIST_FLOW;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the row last seen in onScroll, and the scroll listener is attached only after
        // that, while the fragment is visible.
        mVideoListView.setSelection(mLastVisiblePosition);
        mVideoListView.setOnScrollListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoListView.setOnScrollListener(null);
        mVideoCacherPresenter.stopCache();
    }

    // caches the first PRELOAD_COUNT videos that were not cached yet
    private void runPreloader() {
        int count = mVideoListAdapter.getCount();
        // Only the first PRELOAD_COUNT rows are considered. E.g. with 10 rows and mLoadedCount 0:
        // to is 3, count is 3, rows 0 to 2 are cached and mLoadedCount becomes 3; on the next
        // delivery from and to are both 3, so nothing is sent.
        count = Math.min(PRELOAD_COUNT, count);

        int from = mLoadedCount;
        int to = count;

        count = to - from;
        mLoadedCount += count;

        if (count > 0) {
            String[] urls = new String[count];
            try {
                for (int i = 0; i < count; i++) {
                    Video video = Video.fromCursor((Cursor) mVideoListAdapter.getItem(from + i));
                    urls[i] = video.getUrl();
                }
            } catch (Exception e) {
                return;
            }
            mVideoCacherPresenter.runCacher(urls);
        }
    }

    @Override
    public void onVideoChosen(Video video) {
        ArrayList<Video> videoList = new ArrayList<>();
        // If no row has a matching URL the player starts at index 0; with duplicate URLs the last
        // match wins.
        int position = 0;
        for (int i = 0; i < mVideoListAdapter.getCount(); i++) {
            Video currVideo = Video.fromCursor((Cursor) mVideoListAdapter.getItem(i));
            if (video.getUrl().equals(currVideo.getUrl()))
                position = i;
            videoList.add(currVideo);
        }

        if (videoList.size() > 0) {
            PlayFlowActivity.startNewInstance(getActivity(), mCategory, position, mReplyId, mNurslingId,
                    mUserId, mTitle, videoList, getScreenId());
        }
    }


    public void loadNextPage() {
        // The scroll listener is removed so one approach to the end triggers a single load. It is
        // set again in onResume and once the loaded rows reach the list (onLoadFinished).
        mVideoListView.setOnScrollListener(null);
        mVideoListView.setOnScrollListener(null);
        // An empty list never triggers a follow-up page load.
        if (mVideoListView.getCount() > 0) {
            loadList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        mLastVisiblePosition = firstVisibleItem;
        // Loads more when a full first page exists and the last visible row is within 5 of the
        // end, e.g. 20 rows, first visible 14 and 3 visible gives 17 > 15.
        if (!mIsLastPage && totalItemCount >= Constants.LIMIT
                && firstVisibleItem + visibleItemCount > totalItemCount - 5) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = "screen=" + args.getInt("screen");
        return new CursorLoader(getActivity(), ContentDescriptor.Videos.URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mVideoListAdapter.changeCursor(data);

        // A start position of 0 needs no scroll, and the -1 reset keeps later cursor deliveries
        // from jumping back.
        if (mScrollTo > 0) {
            mVideoListView.setSelection(mScrollTo);
            mScrollTo = -1;
        }
        // When paused the listener stays off; onResume attaches it again.
        if (isResumed()) {
            mVideoListView.setOnScrollListener(this);
        }
        // Caching is attempted only when the cursor holds rows.
        if (data != null && data.getCount() > 0) {
            runPreloader();
        }
        mVideoListView.requestFocus();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getScreenId() {
        return getScreen().ordinal();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadingMedia event) {
        if (mVideoListLoaderPresenter != null) {
            mVideoListLoaderPresenter.loadPage(0L);
        }
        getLoader().dismiss();
    }

    public static class Builder {
        /**
         * Keys written here must match those read in onCreate; the constructor always stores the
         * video type.
         */
        Bundle mArgs = new Bundle();

        public Builder(VideoType videoType) {
            setVideoType(videoType);
        }

        public Builder setUploading(boolean value) {
            mArgs.putBoolean("isUploading", value);
            return this;
        }

        public Builder setReplyId(int value) {
            mArgs.putInt("reply_id", value);
            return this;
        }

        public Builder setVideoType(VideoType value) {
            mArgs.putSerializable("type", value);
            return this;
        }

        public Builder setCategoryType(Category value) {
            mArgs.putSerializable("category", value);
            return this;
        }

        public Builder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public Builder setCurrentPosition(int value) {
            mArgs.putInt("position", value);
            return this;
        }

        public Builder setNurslingId(int value) {
            mArgs.putInt("nursling_id", value);
            return this;
        }

        public VideoListFragment build() {
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(mArgs);
            return fragment;
        }
    }
}
