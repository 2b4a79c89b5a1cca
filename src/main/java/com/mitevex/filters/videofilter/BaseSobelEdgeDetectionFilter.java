package com.mitevex.filters.videofilter;

/**
 * Sobel edge detection: grey first, then the 3x3 sobel operator on the luma, with the edges
 * multiplied by edgeStrength.
 */
public class BaseSobelEdgeDetectionFilter extends IGroupFilters {

    protected BaseFilter mSobelFilter;

    public BaseSobelEdgeDetectionFilter(float edgeStrength) {
        mSobelFilter = new SobelFilter(edgeStrength);
    }

    @Override
    public BaseFilter[] getFilters() {
        return new BaseFilter[]{new GrayFilter(), mSobelFilter};
    }

    @Override
    public void setSizes(float width, float height) {
        mSobelFilter.setSizes(width, height);
    }

    private static class SobelFilter extends BaseFilter {

        private float mEdgeStrength;

        SobelFilter(float edgeStrength) {
            mEdgeStrength = edgeStrength;
        }

        /**
         * Luma plane only, so the grey chroma stays neutral.
         */
        @Override
        public String getFFmpegFilter() {
            return "sobel=planes=1:scale=" + format(mEdgeStrength);
        }
    }
}
