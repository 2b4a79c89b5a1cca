package com.mitevex.filters.videofilter;

public class PopArtFilter extends IGroupFilters {

    @Override
    public BaseFilter[] getFilters() {
        // Posterize first, then a strong contrast boost, then false colour from the two colour
        // triples.
        return new BaseFilter[]{new PosterizeFilter(8.5f),
                new BaseBrightnessContrastFilter(0.1f, 10.9f),
                new FalseColorFilter(new float[]{1f, 0.3f, 0.7f}, new float[]{0.8f, 1f, 0.8f})};
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
