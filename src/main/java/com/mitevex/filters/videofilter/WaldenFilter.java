/*
 * Chains hue/saturation (0, 0.4), brightness/contrast (0.1, 1.2) and an RGB stage (1.0, 1.05,
 * 1.1), in that order, with fixed values.
 */
package com.mitevex.filters.videofilter;

public class WaldenFilter extends IGroupFilters {

    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{new BaseHueSaturationFilter(0.0f, 0.4f),
                new BaseBrightnessContrastFilter(0.1f, 1.2f),
                new BaseRGBFilter(1.0f, 1.05f, 1.1f)};
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
