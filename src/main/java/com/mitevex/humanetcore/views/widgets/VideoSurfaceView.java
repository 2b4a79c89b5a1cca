/*
 * A SurfaceView that can be pinned to a computed size and position, overriding what its parent
 * would give it, and that tracks whether its drawing surface currently exists. Callers store
 * values through setCalculatedSizes, setCalculatedX and setCalculatedY. onMeasure then measures to
 * exactly the stored size, and onLayout reapplies size, buffer size and position on every pass.
 * The view registers itself as its own holder callback, so the two flags follow the surface
 * lifecycle.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private int calculatedWidth;
    private int calculatedHeight;
    private int calculatedX;
    private int calculatedY;

    /**
     * Both flags are false until the first surface appears; after that exactly one of them is
     * true.
     */
    private boolean created = false;
    private boolean destroyed = false;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A zero width or height means no size has been computed yet, so the parent's layout is
        // kept.
        if (calculatedWidth != 0 && calculatedHeight != 0) {
            getLayoutParams().width = calculatedWidth;
            getLayoutParams().height = calculatedHeight;

            // Makes the surface buffer match the computed view size rather than the laid-out size.
            getHolder().setFixedSize(calculatedWidth, calculatedHeight);

            setX(calculatedX);
            setY(calculatedY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is checked, so a nonzero width with a zero height measures to an exact
        // height of 0.
        if (calculatedWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The stored value lets onLayout reapply the position on each pass, but only once both sizes
     * are nonzero.
     */
    public void setCalculatedX(int calculatedX) {
        setX(calculatedX);
        this.calculatedX = calculatedX;
    }

    public void setCalculatedY(int calculatedY) {
        setY(calculatedY);
        this.calculatedY = calculatedY;
    }

    /**
     * Returns true only when a dimension changes: with 640x360 stored, a call with 640x480 runs
     * both setters and returns true, while 640x360 again changes nothing and returns false.
     */
    public boolean setCalculatedSizes(int width, int height) {
        if (calculatedWidth != width || calculatedHeight != height) {
            setCalculatedWidth(width);
            setCalculatedHeight(height);
            return true;
        }
        return false;
    }

    /**
     * The view must already have layout params, since this writes into them.
     */
    public void setCalculatedWidth(int width) {
        getLayoutParams().width = width;
        this.calculatedWidth = width;
    }

    public void setCalculatedHeight(int height) {
        getLayoutParams().height = height;
        this.calculatedHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.created = true;
        this.destroyed = false;
        // RGB_888 is requested again each time a new surface is created.
        getHolder().setFormat(PixelFormat.RGB_888);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.created = false;
        this.destroyed = true;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
