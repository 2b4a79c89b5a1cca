package com.mitevex.filters.videofilter;

/**
 * Rounds each colour channel to the given number of levels: floor(c * levels + 0.5) / levels.
 */
public class PosterizeFilter extends BaseFilter {

    private float mColorLevels;

    public PosterizeFilter(float colorLevels) {
        mColorLevels = colorLevels;
    }

    @Override
    public String getFFmpegFilter() {
        // lutrgb clips the result to 0..255
        String levels = format(mColorLevels);
        String expression = "floor(val*" + levels + "/255+0.5)*255/" + levels;
        return "lutrgb=r=" + expression + ":g=" + expression + ":b=" + expression;
    }
}
