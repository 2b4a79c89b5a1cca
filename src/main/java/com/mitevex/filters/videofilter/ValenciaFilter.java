/*
 * Chains brightness/contrast (0.1, 0.8) then hue/saturation (0, 0.9); the stages take no size, so
 * setSizes does nothing.
 */
package com.mitevex.filters.videofilter;

public class ValenciaFilter extends IGroupFilters {

    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{new BaseBrightnessContrastFilter(0.1f, 0.8f),
                new BaseHueSaturationFilter(0.0f, 0.9f)};
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
