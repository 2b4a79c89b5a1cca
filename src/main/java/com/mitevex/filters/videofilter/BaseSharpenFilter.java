package com.mitevex.filters.videofilter;

/**
 * Sharpens the luma with a 5x5 unsharp mask; negative values blur.
 */
public class BaseSharpenFilter extends BaseFilter {

    private float mSharpness;

    public BaseSharpenFilter(float sharpness) {
        mSharpness = sharpness;
    }

    @Override
    public String getFFmpegFilter() {
        // unsharp takes amounts from -1.5 to 1.5
        float amount = Math.min(Math.max(mSharpness, -1.5f), 1.5f);
        return "unsharp=lx=5:ly=5:la=" + format(amount);
    }
}
