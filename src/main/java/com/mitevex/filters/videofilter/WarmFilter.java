/*
 * A BaseWhiteBalanceFilter fixed to arguments 12000 and 0, with a setSizes that does nothing.
 */
package com.mitevex.filters.videofilter;

public class WarmFilter extends BaseWhiteBalanceFilter {

    public WarmFilter() {
        super(12000.0f, 0.0f);
    }

    @Override
    public void setSizes(float width, float height) {

    }
}
