package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.utils.UiUtil;

/**
 * A small rounded bubble in the primary color with a count written in it, e.g. the number of
 * comments of a video. It is 32dp high and at least as wide, growing with the text.
 */
public class BubbleView extends View {

    private final Paint mBubblePaint;
    private final Paint mTextPaint;
    private final RectF mBubbleRect = new RectF();
    /**
     * Starts as "0", so a bubble measured before any setCount call is sized for a single digit.
     */
    private String mText = "0";

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBubblePaint.setStyle(Paint.Style.FILL);
        mBubblePaint.setColor(UiUtil.getColor(context, R.color.colorPrimary));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(UiUtil.getColor(context, android.R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Negative counts show as 0.
     */
    public void setCount(int count) {
        // Clamps negatives, so -3 shows as "0".
        String text = String.valueOf(Math.max(count, 0));
        // Width depends on the text, so layout is requested only when the text changes; the redraw
        // always runs.
        if (!text.equals(mText)) {
            mText = text;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) ConverterUtil.dpToPix(getContext(), 32);
        int padding = (int) ConverterUtil.dpToPix(getContext(), 10);
        // With a 32dp height and 10dp on each side: text 15dp wide needs 35dp, which is wider than
        // 32; text 8dp wide needs 28dp, so the bubble stays 32dp and is drawn as a circle.
        int width = Math.max(height, (int) mTextPaint.measureText(mText) + padding * 2);

        // The view's padding goes outside the bubble, and resolveSize keeps the result within the
        // parent's limits.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the size actually given, which can differ from the measured wish when the parent
        // limits it.
        mBubbleRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the height as the corner radius gives fully round ends.
        float radius = mBubbleRect.height() / 2f;
        canvas.drawRoundRect(mBubbleRect, radius, radius, mBubblePaint);

        // The baseline is moved down by half the text height so the digits sit in the middle.
        float baseline = mBubbleRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, mBubbleRect.centerX(), baseline, mTextPaint);
    }
}
