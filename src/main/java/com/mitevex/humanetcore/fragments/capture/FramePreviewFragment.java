/*
 * Lets the user choose which extracted video frame serves as the preview image. The circular list
 * holds every regular file in the frame folder and starts on the frame whose path equals
 * NewVideoInfo's original image path. Selecting a frame stores its path, resets the applied image
 * filter and asks VideoProcessTask for a new preview. Done goes back and rebuilds the filter pack
 * from the chosen frame.
 */
package com.mitevex.humanetcore.fragments.capture;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.adapters.FrameListAdapter;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

import java.io.File;
import java.util.ArrayList;

public class FramePreviewFragment extends BaseVideoCreationFragment implements CircleLayout.OnItemSelectedListener {

    private FrameListAdapter mAdapter;
    private ArrayList<String> mFrames;

    private String mSelectedFrame;

    public static FramePreviewFragment newInstance() {
        return new FramePreviewFragment();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mNextButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(R.string.video_record_preview);

        mFrames = new ArrayList<>();
        mListView.setOnItemSelectedListener(this);

        File frameFolder = FilePathHelper.getVideoFrameFolder();
        File[] frameFiles = frameFolder.listFiles();

        mAdapter = new FrameListAdapter(getActivity());

        makeFramesList(frameFiles);
        // Falls back to the first frame when the stored path matches none.
        int index = 0;
        for (int i = 0; i < mFrames.size(); i++) {
            if (NewVideoInfo.get().getOriginalImagePath().equals(mFrames.get(i))) {
                index = i;
                break;
            }
        }
        mListView.setAdapter(mAdapter);
        mListView.setSelectedItem(index);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // The adapter is null if the view was never created, hence the check before clearing
            // its cache.
            mAdapter.clearCache();
        }
    }

    @Override
    public boolean isCanPlayVideo() {
        // Tells the base class that this screen does not play video.
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button_done) {
            getActivity().onBackPressed();
            // The filter pack is rebuilt from the original image path stored by the latest
            // selection.
            NewVideoInfo.rebuildFilterPack(NewVideoInfo.get().getOriginalImagePath());
        }
    }

    private void makeFramesList(File[] frameFiles) {
        mFrames.clear();

        for (File file : frameFiles) {
            // Subfolders are skipped; only files become entries, in the order listFiles returns
            // them.
            if (!file.isDirectory()) {
                mFrames.add(file.getAbsolutePath());
            }
        }
        mAdapter.setData(mFrames);
    }

    @Override
    public void onItemSelected(Object item) {
        this.mSelectedFrame = (String) item;
        NewVideoInfo.get().setOriginalImagePath(mSelectedFrame);
        // The applied image filter belonged to the previous frame, so it is reset before the new
        // preview is requested.
        NewVideoInfo.get().setImageFilterApplied(null);
        VideoProcessTask.getInstance().applyPreviewFilter(true);
    }
}
