/*
 * A frame holding an indeterminate spinner tinted in the primary color, always measured to a 70 dp
 * square whatever the parent allows. A percentage label is created on the first setProgress call,
 * at the same size and layered over the spinner. Later calls only replace its text. The spinner
 * stays indeterminate, so the number is the only sign of progress.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.utils.UiUtil;

public class YellowProgressBar extends FrameLayout {
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    public YellowProgressBar(Context context) {
        this(context, null);
    }

    public YellowProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mProgressBar = new ProgressBar(context);
        // SRC_IN recolors the drawable's visible pixels with the primary color and keeps its
        // shape.
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable()
                .setColorFilter(UiUtil.getColor(getContext(), R.color.colorPrimary),
                                PorterDuff.Mode.SRC_IN);

        // 70 dp converted to pixels and truncated to an int.
        int dimen = (int) ConverterUtil.dpToPix(getContext(), 70);
        addView(mProgressBar, dimen, dimen);
    }

    public void setProgress(int progress) {
        // For example 42 becomes "42%"; the value is not range-checked.
        final String text = progress + "%";
        // The label is added once, after the spinner, so it draws on top of it.
        if (mProgressTextView == null) {
            mProgressTextView = new TextView(getContext());
            mProgressTextView.setTextColor(
                    UiUtil.getColor(getContext(), R.color.colorPrimary));
            mProgressTextView.setGravity(Gravity.CENTER);
            final int dimen = (int) ConverterUtil.dpToPix(getContext(), 70);
            addView(mProgressTextView, dimen, dimen);
        }
        mProgressTextView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact specs replace whatever the parent passed, fixing the size at 70 dp in both
        // directions.
        final int dimen = (int) ConverterUtil.dpToPix(getContext(), 70);
        super.onMeasure(MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY));
    }
}
