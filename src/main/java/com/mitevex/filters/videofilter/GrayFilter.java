/*
 * Sets saturation to zero with ffmpeg's hue filter.
 */
package com.mitevex.filters.videofilter;

/**
 * Removes all colour.
 */
public class GrayFilter extends BaseFilter {

    @Override
    public String getFFmpegFilter() {
        return "hue=s=0";
    }
}
