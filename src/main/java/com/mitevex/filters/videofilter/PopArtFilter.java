/*
 * Returns a posterize, brightness/contrast and false-colour chain. When the float constructor
 * built a sobel edge filter, that filter's own stages come first. setSizes reaches only that edge
 * filter.
 */
package com.mitevex.filters.videofilter;

public class PopArtFilter extends IGroupFilters {

    /**
     * Null for the plain pop art filter. When set, its grey and sobel stages come before the
     * others.
     */
    private BaseSobelEdgeDetectionFilter mEdgeDetectionFilter;

    public PopArtFilter() {
    }

    public PopArtFilter(float edgeStrength) {
        mEdgeDetectionFilter = new BaseSobelEdgeDetectionFilter(edgeStrength);
    }

    @Override
    public BaseFilter[] getFilters() {
        BaseFilter[] filters = new BaseFilter[]{new PosterizeFilter(8.5f),
                new BaseBrightnessContrastFilter(0.1f, 10.9f),
                new FalseColorFilter(new float[]{1f, 0.3f, 0.7f}, new float[]{0.8f, 1f, 0.8f})};
        if (mEdgeDetectionFilter == null) {
            return filters;
        }
        BaseFilter[] edgeFilters = mEdgeDetectionFilter.getFilters();
        // Edge stages come first and the three pop art stages follow; for example, two edge stages
        // give a five-entry array with posterize at index 2.
        BaseFilter[] result = new BaseFilter[edgeFilters.length + filters.length];
        System.arraycopy(edgeFilters, 0, result, 0, edgeFilters.length);
        System.arraycopy(filters, 0, result, edgeFilters.length, filters.length);
        return result;
    }

    @Override
    public void setSizes(float width, float height) {
        if (mEdgeDetectionFilter != null) {
            mEdgeDetectionFilter.setSizes(width, height);
        }
    }
}
