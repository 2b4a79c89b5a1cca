/*
 * Builds a small display record from a video type code and a duration. A delegate registered
 * through the static setter fills in the type-specific image and title.
 */
package com.mitevex.humanetcore.model;

import com.mitevex.humanetcore.model.enums.VideoType;

public class VideoStatistic {
    /**
     * Shared by every create call. It must be registered with setVideoStatisticDelegator before
     * create can return anything.
     */
    private static VideoStatisticDelegator sVideoStatisticDelegator;

    private int mDuration;
    private String mImageResId;
    private int mTitleResId;
    private int mId;

    public String getImageResId() {
        return mImageResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getId() {
        return mId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setImageResId(String imageResId) {
        this.mImageResId = imageResId;
    }

    public void setTitleResId(int titleResId) {
        this.mTitleResId = titleResId;
    }

    /**
     * Returns null when the duration is zero or negative, when the code maps to no VideoType, or
     * when no delegator is set. The delegator's return value is ignored, so it must fill the
     * instance passed to it, and that instance is what create returns. mId holds the raw type
     * code.
     */
    public static VideoStatistic create(int typeCode, int duration) {
        if (duration > 0) {

            VideoStatistic statistic = new VideoStatistic();
            statistic.mDuration = duration;
            statistic.mId = typeCode;

            VideoType type = VideoType.getByCode(typeCode);
            if (type != null && sVideoStatisticDelegator != null) {
                sVideoStatisticDelegator.create(statistic, type, duration);
                return statistic;
            }

        }
        return null;
    }

    public static void setVideoStatisticDelegator(VideoStatisticDelegator videoStatisticDelegator) {
        sVideoStatisticDelegator = videoStatisticDelegator;
    }

    public interface VideoStatisticDelegator {
        VideoStatistic create(VideoStatistic statistic, VideoType videoType, int duration);
    }
}
