/*
 * Callback for marking a video with LIKED or UN_LIKED, and for paying for a video, with one
 * Runnable for a completed payment and one for a cancelled payment.
 */
package com.mitevex.humanetcore.events;

import com.mitevex.humanetcore.model.enums.VideoType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnUpdateVideoListener {
    void onVideoMark(int videoId, @MarkType int like);

    void onVideoPay(VideoType videoType, int videoId, Runnable onPaid, Runnable onCancel);

    int UN_LIKED = -1;
    int LIKED = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface MarkType {
    }
}
