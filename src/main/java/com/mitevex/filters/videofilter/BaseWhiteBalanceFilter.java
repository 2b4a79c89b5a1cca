package com.mitevex.filters.videofilter;

/**
 * White balance: temperature in Kelvin, where 5000 leaves the colours as they are and higher
 * values make them warmer, and tint, where positive values move from green to magenta.
 */
public class BaseWhiteBalanceFilter extends BaseFilter {

    private static final float NEUTRAL_TEMPERATURE = 5000f;
    /**
     * ffmpeg's colortemperature leaves colours as they are at 6500 and makes them warmer below.
     */
    private static final float FFMPEG_NEUTRAL_TEMPERATURE = 6500f;

    private float mTemperature;
    private float mTint;

    public BaseWhiteBalanceFilter(float temperature, float tint) {
        mTemperature = temperature;
        mTint = tint;
    }

    /**
     * The shift from neutral is carried over in mired (1e6 / Kelvin) with its direction turned,
     * so 12000 becomes about 3700 K for ffmpeg and 6300 about 5100 K.
     */
    @Override
    public String getFFmpegFilter() {
        float mired = 1e6f / FFMPEG_NEUTRAL_TEMPERATURE + (1e6f / NEUTRAL_TEMPERATURE - 1e6f / mTemperature);
        float temperature = Math.min(Math.max(1e6f / Math.max(mired, 1f), 1000f), 40000f);
        String filter = "colortemperature=temperature=" + format(temperature);
        if (mTint != 0) {
            // tint runs from -200 to 200
            float greenMagenta = Math.min(Math.max(-mTint / 200f, -1f), 1f);
            filter += ",colorbalance=gm=" + format(greenMagenta);
        }
        return filter;
    }
}
