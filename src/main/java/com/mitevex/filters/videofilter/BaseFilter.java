package com.mitevex.filters.videofilter;

import java.util.Locale;

/**
 * One stage of a filter: a single ffmpeg filter with its arguments.
 */
public abstract class BaseFilter implements IFilter {

    /**
     * ffmpeg filters work on the frame at its own size, so a stage needs no size.
     */
    @Override
    public void setSizes(float width, float height) {

    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Always with a dot, whatever the locale: a comma would split the filter chain.
     */
    protected static String format(float value) {
        return String.format(Locale.US, "%.4f", value);
    }
}
