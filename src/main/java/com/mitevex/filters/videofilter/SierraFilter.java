/*
 * Applies an RGB stage, then brightness/contrast, then sharpen, each reading its parameters from
 * the fields. The fields have no setters here, so they keep their initial values.
 */
package com.mitevex.filters.videofilter;

public class SierraFilter extends IGroupFilters {

    private float mRed = 1.15f;
    ;
    private float mGreen = 1.0f;
    ;
    private float mBlue = 1.0f;
    ;
    private float mBrightness = 0.0f;
    ;
    private float mContrast = 0.7f;
    ;
    private float mSharpness = 0.1f;
    ;

    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{new BaseRGBFilter(mRed, mGreen, mBlue),
                new BaseBrightnessContrastFilter(mBrightness, mContrast),
                new BaseSharpenFilter(mSharpness)
        };
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
