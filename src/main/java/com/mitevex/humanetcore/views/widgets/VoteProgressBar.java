/*
 * Draws a horizontal bar: a light-gray background across the whole canvas, then a primary-colored
 * rectangle from the left edge whose width is the canvas width times the progress fraction.
 * setProgress stores the fraction and invalidates, so onDraw runs again with the new value.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mitevex.humanetcore.R;

public class VoteProgressBar extends View {
    private final Paint mPaint = new Paint();

    private float mProgress;
    /**
     * Both colors are read from resources once, when the view is constructed.
     */
    private final int mBackgroundColor = getResources().getColor(R.color.gray_light);
    private final int mSelectionColor = getResources().getColor(R.color.colorPrimary);

    public VoteProgressBar(Context context) {
        this(context, null);
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain View may skip onDraw unless drawing is switched on.
        setWillNotDraw(false);
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        // Progress is a fraction of the width: 0.25 on a 400-pixel canvas fills x 0 to 100; zero
        // or negative values draw only the background.
        if (mProgress > 0) {
            mPaint.setColor(mSelectionColor);
            canvas.drawRect(0, 0, canvas.getWidth() * mProgress, canvas.getHeight(), mPaint);
        }
    }
}
