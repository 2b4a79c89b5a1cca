package com.mitevex.filters.videofilter;

/**
 * Maps luminance onto a gradient: black becomes the first colour, white the second. Colours are
 * {red, green, blue} from 0 to 1.
 */
public class FalseColorFilter extends BaseFilter {

    private static final float[] LUMINANCE_WEIGHTS = {0.2125f, 0.7154f, 0.0721f};
    private static final String[] CHANNELS = {"r", "g", "b"};

    private float[] mFirstColor;
    private float[] mSecondColor;

    public FalseColorFilter(float[] firstColor, float[] secondColor) {
        mFirstColor = firstColor;
        mSecondColor = secondColor;
    }

    /**
     * out = first + (second - first) * luminance. The constant first colour comes in through the
     * alpha channel, which is 255 on an opaque frame, so the frame is made RGBA first.
     */
    @Override
    public String getFFmpegFilter() {
        StringBuilder filter = new StringBuilder("format=rgba,colorchannelmixer=");
        for (int out = 0; out < 3; out++) {
            float delta = mSecondColor[out] - mFirstColor[out];
            for (int in = 0; in < 3; in++) {
                filter.append(CHANNELS[out]).append(CHANNELS[in]).append('=')
                        .append(format(delta * LUMINANCE_WEIGHTS[in])).append(':');
            }
            filter.append(CHANNELS[out]).append("a=").append(format(mFirstColor[out]));
            if (out < 2) {
                filter.append(':');
            }
        }
        return filter.toString();
    }
}
