package com.mitevex.filters.videofilter;

/**
 * Brightness is added (-1 to 1, 0 leaves it), contrast scales around the middle grey (1 leaves
 * it).
 */
public class BaseBrightnessContrastFilter extends BaseFilter {

    private float mBrightness;
    private float mContrast;

    public BaseBrightnessContrastFilter(float brightness, float contrast) {
        mBrightness = brightness;
        mContrast = contrast;
    }

    @Override
    public String getFFmpegFilter() {
        return "eq=brightness=" + format(mBrightness) + ":contrast=" + format(mContrast);
    }
}
