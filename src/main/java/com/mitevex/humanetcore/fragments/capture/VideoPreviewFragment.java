/*
 * Shows the processed video preview and serves as the hub of the creation flow, sending the host
 * activity to the frame, filter and track screens and to completion through
 * OnVideoCommandSelected. The action passed to newInstance decides whether the next button follows
 * processing status: in ACTION_VIEW it is enabled only once processing reports DONE. If
 * VideoProcessTask has no preview image yet, creating the view starts the video filter and reports
 * DONE straight away.
 */
package com.mitevex.humanetcore.fragments.capture;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.mitevex.humanetcore.views.widgets.CircleView;

public class VideoPreviewFragment extends BaseVideoCreationFragment {
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_VIEW = 3;

    public interface OnVideoCommandSelected {
        /**
         * Returning true makes the fragment disable its next button; false leaves it usable.
         */
        boolean onComplete(int type);

        void onOpenFramePreview();

        void onOpenFilter();

        void onOpenTrack();

        void onOpenRecorder(int type);
    }

    private OnVideoCommandSelected mListener;
    private int mCurrentAction;

    /**
     * The type is stored in the arguments under "action" so it survives re-creation of the
     * fragment and is read back in onCreateView.
     */
    public static VideoPreviewFragment newInstance(int type) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        mCurrentAction = getArguments().getInt("action");

        // An avatar type of 0 replaces the header text with the recording title.
        if (NewVideoInfo.get().getAvatarType() == 0) {
            ((TextView) view.findViewById(R.id.header)).setText(R.string.video_recording_title);
        }

        mListView = (CircleLayout) view.findViewById(R.id.horizontal_list_view);
        mNextButton = (ImageButton) view.findViewById(R.id.button_done);

        // The circle view supplies the preview image, progress bar, play button and surface that
        // the inherited fields point to, and its play button reports clicks to this fragment.
        CircleView circleView = (CircleView) view.findViewById(R.id.video_view);
        mImageView = circleView.getPreviewView();
        mProgressBar = circleView.getProgressBar();
        mStartVideoButton = circleView.getPlayButton();
        mSurfaceView = circleView.getSurfaceView();
        circleView.setPlayButtonClickListener(this);

        mImage = VideoProcessTask.getInstance().getPreview();
        if (mImage == null) {
            VideoProcessTask.getInstance().applyVideoFilter();
            onVideoProcessStatus(BaseVideoCreationFragment.Status.DONE);
        }

        // Reassigned to this layout's own next button, so enabling and click handling in this
        // class act on it.
        mNextButton = (ImageButton) view.findViewById(R.id.video_displaying_button_next);
        mNextButton.setOnClickListener(VideoPreviewFragment.this);
        view.findViewById(R.id.select_preview).setOnClickListener(VideoPreviewFragment.this);
        view.findViewById(R.id.select_filter).setOnClickListener(VideoPreviewFragment.this);
        view.findViewById(R.id.select_track).setOnClickListener(VideoPreviewFragment.this);
        view.findViewById(R.id.video_displaying_make_new).setOnClickListener(VideoPreviewFragment.this);

        return view;
    }

    @Override
    public void onVideoProcessStatus(final Status status) {
        super.onVideoProcessStatus(status);
        if (mCurrentAction == ACTION_VIEW) {
            final View view = getView();
            // Any status other than DONE disables the button.
            final boolean enabled = status.equals(Status.DONE);
            if (view != null) {
                // Posting to the view runs the button change on the main thread even when the
                // status arrives from another thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNextButton != null) {
                            mNextButton.setEnabled(enabled);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnVideoCommandSelected; otherwise this cast throws
        // ClassCastException.
        mListener = (OnVideoCommandSelected) activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.select_preview) {
            mListener.onOpenFramePreview();
        } else if (id == R.id.select_filter) {
            mListener.onOpenFilter();
        } else if (id == R.id.select_track) {
            mListener.onOpenTrack();
        } else if (id == R.id.video_displaying_button_next) {
            // Disabled only when the listener accepts, so a refused completion leaves the button
            // usable for another try.
            if (mListener.onComplete(mCurrentAction)) {
                mNextButton.setEnabled(false);
            }
        } else if (id == R.id.video_displaying_make_new) {
            // Make new just goes back instead of calling the listener.
            getActivity().onBackPressed();
        } else if (id == R.id.video_displaying_surface_view) {

        }
    }
}
