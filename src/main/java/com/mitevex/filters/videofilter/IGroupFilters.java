/*
 * Turns a group into one ffmpeg chain by asking each stage from getFilters for its string and
 * joining them in order.
 */
package com.mitevex.filters.videofilter;

import android.text.TextUtils;

/**
 * A filter made of stages applied one after another.
 */
public abstract class IGroupFilters implements IFilter {

    public abstract BaseFilter[] getFilters();

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getFFmpegFilter() {
        BaseFilter[] filters = getFilters();
        String[] stages = new String[filters.length];
        for (int i = 0; i < filters.length; i++) {
            stages[i] = filters[i].getFFmpegFilter();
        }
        // Example: gray then sobel gives "hue=s=0,sobel=..."; an empty array gives an empty
        // string.
        return TextUtils.join(",", stages);
    }
}
