package com.mitevex.filters.videofilter;

public class PopartFilter extends BaseSobelEdgeDetectionFilter {

    public PopartFilter(float edgeStrength) {
        super(edgeStrength);
    }

    /**
     * Returns the inherited 3x3 sampling filter instance, followed by a new GrayFilter.
     */
    @Override
    public BaseFilter[] getFilters() {
        BaseFilter texture3x3Filter = mTexture3x3SamplingFilter;
        BaseFilter grayFilter = new GrayFilter();
        return new BaseFilter[]{texture3x3Filter, grayFilter};
    }
}
