/*
 * Builds a fixed four-stage chain of white balance, brightness/contrast, hue/saturation, then
 * sharpen. The middle two stages read the fields below.
 */
package com.mitevex.filters.videofilter;

public class NormalizeFilter extends IGroupFilters {

    private float mBrightness = 0.05f;
    private float mContrast = 1.3f;
    /**
     * Left at the float default of 0.
     */
    private float mHue;
    private float mSaturation = 1.0f;

    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{
                new BaseWhiteBalanceFilter(6300, 0.1f),
                new BaseBrightnessContrastFilter(mBrightness, mContrast),
                new BaseHueSaturationFilter(mHue, mSaturation),
                new BaseSharpenFilter(0.1f)
        };
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
