/*
 * Replaces ProgressBar's drawing with one arc whose sweep is proportional to progress over max.
 * The paint and stroke width are set up on the first measure, and each measure centres a square
 * arc bounds inset by the stroke width.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.mitevex.humanetcore.R;

public class CircularProgressBar extends ProgressBar {
    private final RectF mCircleBounds = new RectF();
    private Paint mProgressColorPaint;

    private int mStrokeWidth;

    public CircularProgressBar(Context context) {
        super(context);

        mStrokeWidth = 0;
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mStrokeWidth = 0;
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mStrokeWidth = 0;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int progress = getProgress();

        float currentProgress;

        if(getMax() > 0) {
            // Example: progress 25 of max 100 gives 0.25 × 360 = 90°; a max of 0 draws nothing.
            currentProgress =  ((float) progress / (float) getMax()) * 360;
        } else {
            currentProgress = 0;
        }

        // The arc starts at 90°, the bottom of the circle, and sweeps clockwise; super.onDraw is
        // not called, so only the arc is drawn.
        canvas.drawArc(mCircleBounds, 90, currentProgress, false, mProgressColorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mProgressColorPaint == null) {
            // Built once here because it needs resources; the stroke is four times the border
            // dimension.
            mStrokeWidth = (int) (getResources().getDimension(R.dimen.image_border_size));

            mProgressColorPaint = new Paint();
            mProgressColorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mProgressColorPaint.setColor(getResources().getColor(R.color.colorPrimary));
            mProgressColorPaint.setAntiAlias(true);

            mProgressColorPaint.setStyle(Paint.Style.STROKE);
            mProgressColorPaint.setStrokeWidth(mStrokeWidth * 4);
        }

        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example: a 200 by 200 view with a stroke of 12 gives bounds of 188 from (6, 6); the
        // stroke is centred on the path, so its outer edge just reaches the view's edge.
        int viewSize = Math.min(viewWidth, viewHeight) - (mStrokeWidth * 4);
        int pleft = (viewWidth - viewSize) / 2;
        int ptop = (viewHeight - viewSize) / 2;

        mCircleBounds.set(pleft, ptop, pleft + viewSize, ptop + viewSize);

        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }
}
