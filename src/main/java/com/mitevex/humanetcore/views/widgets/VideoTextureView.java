/*
 * A TextureView that uses the same computed width, height, X and Y to override layout, without
 * tracking any surface lifecycle. Unlike the surface version, onLayout rewrites the bounds it
 * passes to super into the computed rectangle. onMeasure sets the measured size directly instead
 * of measuring through super.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoTextureView extends TextureView {
    private int calculatedWidth;
    private int calculatedHeight;
    private int calculatedX;
    private int calculatedY;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (calculatedWidth != 0 && calculatedHeight != 0) {
            getLayoutParams().width = calculatedWidth;
            getLayoutParams().height = calculatedHeight;

            setX(calculatedX);
            setY(calculatedY);

            // With the view at (100, 50) and size 640x360, the bounds become l=100, t=50, r=740,
            // b=410.
            l = calculatedX;
            t = calculatedY;
            b = t + calculatedHeight;
            r = l + calculatedWidth;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (calculatedWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the width is checked; a stored width with a zero height measures as that width
            // by 0.
            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }

    public void setCalculatedX(int calculatedX) {
        setX(calculatedX);
        this.calculatedX = calculatedX;
    }

    public void setCalculatedY(int calculatedY) {
        setY(calculatedY);
        this.calculatedY = calculatedY;
    }

    /**
     * Returns true only if either dimension differs from the stored one; equal values leave the
     * layout params untouched.
     */
    public boolean setCalculatedSizes(int width, int height) {
        if (calculatedWidth != width || calculatedHeight != height) {
            setCalculatedWidth(width);
            setCalculatedHeight(height);
            return true;
        }
        return false;
    }

    public void setCalculatedWidth(int width) {
        getLayoutParams().width = width;
        this.calculatedWidth = width;
    }

    public void setCalculatedHeight(int height) {
        getLayoutParams().height = height;
        this.calculatedHeight = height;
    }
}
