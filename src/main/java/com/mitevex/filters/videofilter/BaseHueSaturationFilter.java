package com.mitevex.filters.videofilter;

/**
 * Hue turned by the given degrees, saturation multiplied (1 leaves it, 0 is grey).
 */
public class BaseHueSaturationFilter extends BaseFilter {

    private float mHue;
    private float mSaturation;

    public BaseHueSaturationFilter(float hue, float saturation) {
        mHue = hue;
        mSaturation = saturation;
    }

    @Override
    public String getFFmpegFilter() {
        return "hue=h=" + format(mHue) + ":s=" + format(mSaturation);
    }
}
