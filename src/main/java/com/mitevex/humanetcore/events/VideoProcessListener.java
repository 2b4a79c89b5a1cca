/*
 * Callback reporting the Status of a video creation fragment during video processing.
 */
package com.mitevex.humanetcore.events;

import com.mitevex.humanetcore.fragments.capture.BaseVideoCreationFragment;

public interface VideoProcessListener {
    void onVideoProcessStatus(BaseVideoCreationFragment.Status status);
}
