/*
 * Lets the user pick a background track for the video being created, from the audio files in the
 * app's audio directory plus a "no audio" entry placed in the middle of a circular list. Each
 * resume reloads the list and preselects the track whose path matches the one stored in
 * NewVideoInfo, or the no-audio entry when none is stored. Selecting an item stores its path at
 * once and can preview it. Pressing done writes the final path, asks VideoProcessTask to apply the
 * audio and goes back.
 */
package com.mitevex.humanetcore.fragments.capture;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.audio.AudioLoader;
import com.mitevex.audio.AudioTrack;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.adapters.AudioListAdapter;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

import java.util.ArrayList;

public class AudioFragment extends BaseVideoCreationFragment implements CircleLayout.OnItemSelectedListener {

    public static final String TAG = "AudioFragment";

    private AudioTrack mSelectedAudioTrack;

    /**
     * Middle index where the no-audio entry is inserted; it is static, so all instances share it,
     * and each list load rewrites it.
     */
    private static int EMPTY;

    public static AudioFragment newInstance() {
        Bundle bundle = new Bundle();
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mNextButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.video_record_track);

        mNextButton.setOnClickListener(this);

        mListView.setOnItemSelectedListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files added to the audio directory and re-syncs the
        // selection with NewVideoInfo.
        loadAudioList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.button_done) {
            // Only a null selection clears the audio path; the no-audio entry has a real file
            // path, so choosing it stores that path rather than null.
            if (mSelectedAudioTrack == null) {
                NewVideoInfo.get().setAudioPath(null);
            } else {
                NewVideoInfo.get().setAudioPath(mSelectedAudioTrack.getPath());
            }
            VideoProcessTask.getInstance().applyAudio();
            getActivity().onBackPressed();
        }
    }

    private void loadAudioList() {
        ArrayList<AudioTrack> tracks = AudioLoader.getListFromMusicDirecotory(FilePathHelper.getAudioDirectory());
        // Integer division picks the middle: 4 tracks give 2, so after insertion the list has 5
        // entries with no-audio at index 2, and an empty directory gives 0 and a one-entry list.
        EMPTY = tracks.size() / 2;

        // the "no audio" entry sits in the middle of the list
        tracks.add(EMPTY, getFakeTrack());

        AudioListAdapter adapter = new AudioListAdapter(getActivity());
        adapter.setData(tracks);

        mListView.setAdapter(adapter);
        int index = 0;

        // Without a stored path the no-audio entry is preselected; a stored path that matches no
        // entry leaves index 0, the first file.
        if (NewVideoInfo.get().getAudioPath() != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracksAreSame(NewVideoInfo.get().getAudioPath(), tracks.get(i))) {
                    index = i;
                    break;
                }
            }
        } else {
            index = EMPTY;
        }
        mListView.setSelectedItem(index);
        // Kept in step with the visual selection so done works even if the user never touches the
        // list.
        mSelectedAudioTrack = tracks.get(index);
    }

    private AudioTrack getFakeTrack() {
        AudioTrack track = new AudioTrack();
        track.setTitle(App.getInstance().getString(R.string.video_record_no_audio));
        track.setPath(FilePathHelper.getAudioStreamFile().getAbsolutePath());
        return track;
    }

    /**
     * Two null paths count as the same; a null on only one side never matches.
     */
    public boolean tracksAreSame(String pathToTest, AudioTrack track) {
        if (pathToTest == null) {
            return track.getPath() == null;
        } else {
            return track.getPath() != null && pathToTest.equals(track.getPath());
        }
    }

    @Override
    public void onItemSelected(Object item) {
        mSelectedAudioTrack = (AudioTrack) item;
        NewVideoInfo.get().setAudioPath(mSelectedAudioTrack.getPath());
        // The chosen track is played as a preview when there is no player yet or the video is not
        // playing.
        if (mediaPlayer == null || !isVideoPlaying) {
            if (mSelectedAudioTrack != null) {
                play(mSelectedAudioTrack.getPath(), false);
            } else {
                releaseMediaPlayer();
            }
        }

        // If the video was playing, the play button and preview image are shown again and the
        // player is released, so the user can restart playback.
        if (isVideoPlaying) {
            mStartVideoButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);

            releaseMediaPlayer();
        }
    }
}
