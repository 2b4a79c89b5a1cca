/*
 * Lets the user choose a video filter from a circular list whose thumbnails use the small preview
 * image. The list is built only after a background task sees that NewVideoInfo has finished
 * building its filter pack. The preselected filter is the one already stored in NewVideoInfo, else
 * the middle entry. Each selection is stored in NewVideoInfo and applied to the preview through
 * VideoProcessTask right away, while done applies it to the video and goes back.
 */
package com.mitevex.humanetcore.fragments.capture;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.filters.FilterController;
import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.adapters.VideoFilterListAdapter;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

import java.util.ArrayList;
import java.util.Collections;

public class FilterFragment extends BaseVideoCreationFragment implements CircleLayout.OnItemSelectedListener {

    private VideoFilterListAdapter mAdapter;
    private ArrayList<IFilter> mList;
    private IFilter mSelectedFilter;

    /**
     * Static, so the last computed middle index is shared by all instances.
     */
    private static int sDefaultIndex;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(R.string.video_record_filter);

        mAdapter = new VideoFilterListAdapter(getActivity());
        mListView.setOnItemSelectedListener(this);
        mNextButton.setOnClickListener(this);

        initFilterList();

        return view;
    }

    // waits until the filter pack has finished building
    private class WaitForFilterPackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Polls every 50 ms on a worker thread; an interrupt or other exception ends the
                // wait early and the list is built anyway.
                while (NewVideoInfo.isFilterBuilding()) {
                    Thread.sleep(50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    private void initFilterList() {
        WaitForFilterPackTask task = new WaitForFilterPackTask() {
            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the adapter and list view can be
                // touched here.
                super.onPostExecute(aVoid);
                mList = new ArrayList<>();
                Collections.addAll(mList, FilterController.getFilters());

                // Integer division picks the middle entry: 5 filters give index 2, and 4 filters
                // also give 2.
                sDefaultIndex = (int) Math.ceil(mList.size() / 2);

                mAdapter.setImagePath(FilePathHelper.getVideoPreviewImageSmallPath());
                mAdapter.setData(mList);

                mListView.setAdapter(mAdapter);

                int index = sDefaultIndex;

                // If the stored filter matches none in the list, the middle default is kept.
                if (NewVideoInfo.get().getFilter() != null) {
                    for (int i = 0; i < mList.size(); i++) {
                        IFilter filter = mList.get(i);
                        if (FilterController.areFiltersSame(NewVideoInfo.get().getFilter(), filter)) {
                            index = i;
                            break;
                        }
                    }
                }

                mListView.setSelectedItem(index);
                // Runs the selection logic for the preselected filter so the preview reflects it
                // as soon as the list appears.
                onItemSelected(mList.get(index));
            }
        };
        // The thread pool executor lets this wait run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button_done) {
            // With no selection, done only navigates back without applying a video filter.
            if (mSelectedFilter != null) {
                NewVideoInfo.get().setFilter(mSelectedFilter);
                VideoProcessTask.getInstance().applyVideoFilter();
            }
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemSelected(Object item) {
        this.mSelectedFilter = (IFilter) item;
        // Any preview playback is stopped before the new filter is applied.
        releaseMediaPlayer();
        // A null filter clears the stored video and image paths before the null filter itself is
        // stored.
        if (this.mSelectedFilter == null) {
            NewVideoInfo.get().setVideoPath(null);
            NewVideoInfo.get().setImagePath(null);
        }
        NewVideoInfo.get().setFilter(mSelectedFilter);
        VideoProcessTask.getInstance().applyPreviewFilter();
    }


}
