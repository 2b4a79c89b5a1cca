/*
 * Chains a hue/saturation stage (3.0, 1.0) and then an RGB stage whose first argument alone
 * differs from 1.0.
 */
package com.mitevex.filters.videofilter;

public class UVFilter extends IGroupFilters {


    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{new BaseHueSaturationFilter(3.0f, 1.0f),
                new BaseRGBFilter(1.4f, 1.0f, 1.0f)};
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
