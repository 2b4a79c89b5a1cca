/*
 * Builds one ffmpeg colorchannelmixer stage that scales red, green and blue, each by its own
 * factor.
 */
package com.mitevex.filters.videofilter;

/**
 * Multiplies each colour channel (1 leaves it).
 */
public class BaseRGBFilter extends BaseFilter {

    private float mRed;
    private float mGreen;
    private float mBlue;

    public BaseRGBFilter(float red, float green, float blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

    @Override
    public String getFFmpegFilter() {
        // Example: red 1.2 gives rr=1.2000, using a dot whatever the locale.
        return "colorchannelmixer=rr=" + format(mRed) + ":gg=" + format(mGreen) + ":bb=" + format(mBlue);
    }
}
