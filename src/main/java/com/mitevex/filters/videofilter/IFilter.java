package com.mitevex.filters.videofilter;

import java.io.Serializable;

/**
 * A video filter as ffmpeg applies it. VideoInfo keeps the chosen and the applied filters, so a
 * filter is Serializable.
 */
public interface IFilter extends Serializable {

    /**
     * Frame size the filter will work on.
     */
    void setSizes(float width, float height);

    /**
     * File-name-safe name, used for the filter's preview image.
     */
    String getName();

    /**
     * The filter as an ffmpeg -vf chain: stages joined by commas, no spaces.
     */
    String getFFmpegFilter();
}
