/*
 * A four-digit numeric PIN field drawn as four boxes over a hidden one-pixel EditText that
 * receives the keyboard input. A watcher on that EditText copies each typed character into its
 * box, blanks the rest and cuts longer input back to four characters. setCursor then moves a
 * blinking bar to the next empty box. Construction and touches schedule FocusRequestRunnable,
 * which focuses the EditText, opens the soft keyboard and retries a few times. Children are added
 * in a fixed order (EditText, four boxes, then the cursor), and onMeasure depends on the cursor
 * being last.
 */
package com.mitevex.humanetcore.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;
import com.mitevex.humanetcore.views.utils.ConverterUtil;

public class PinEntryView extends ViewGroup implements View.OnTouchListener {

    private static final int DIGITS_COUNT = 4;
    private EditText mEntryView;
    private DigitView[] mDigits;
    private int mDigitHeight;
    private int mDigitWidth;
    private int mDigitSpacing;
    private View mCursor;
    private int mCursorHeight;
    private int mCursorWidth;

    public PinEntryView(Context context) {
        this(context, null);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        setOnTouchListener(this);

        // Box size and gap are fixed in dp and converted to pixels once; onMeasure, onLayout and
        // setCursor compute all positions from these three values.
        mDigitWidth = (int) ConverterUtil.dpToPix(context, 50);
        mDigitHeight = (int) ConverterUtil.dpToPix(context, 41);
        mDigitSpacing = (int) ConverterUtil.dpToPix(context, 5);
        mEntryView = new EditText(context);
        mEntryView.setCursorVisible(false);
        mEntryView.setHeight(mDigitHeight);
        // addViewInLayout adds the child without requesting a new layout; the 1×1 params keep the
        // input field one pixel in size while it still takes focus and text.
        addViewInLayout(mEntryView, -1, new LayoutParams(1, 1));
        mEntryView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // we don't want fullscreen layout in landscape orientations
        mEntryView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mDigits = new DigitView[DIGITS_COUNT];

        for (int i = 0; i < DIGITS_COUNT; ++i) {
            // DigitView reads the box size and the EditText's text size, so the boxes must be
            // created after those are set.
            DigitView digit = new DigitView(context);
            mDigits[i] = digit;
            addViewInLayout(digit, -1, new LayoutParams(mDigitWidth, mDigitHeight));
        }

        mEntryView.addTextChangedListener(new SimpleTextListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                int length = editable.length();
                // Text longer than four characters is cut back to its first four with setText,
                // which runs this watcher again on the shorter text; for example, pasting "12345"
                // leaves "1234".
                if (length <= DIGITS_COUNT) {
                    if (text.length() == 0) {
                        // With empty text the fill loop does not run, so the cursor is moved back
                        // to the first box here.
                        setCursor();
                    }
                    int i;
                    for (i = 0; i < text.length(); i++) {
                        DigitView digitView = mDigits[i];
                        digitView.setText(String.valueOf(text.charAt(i)));
                        setCursor();
                    }
                    // Boxes past the text length are blanked, which is how deletions clear them.
                    for (; i < DIGITS_COUNT; i++) {
                        DigitView digitView = mDigits[i];
                        digitView.setText("");
                    }

                } else {
                    mEntryView.setText(text.substring(0, DIGITS_COUNT));
                }
            }
        });

        mCursorWidth = (int) ConverterUtil.dpToPix(context, 2);
        // The cursor height is 1.2 times the EditText's text size in pixels.
        mCursorHeight = (int) (1.2f * mEntryView.getTextSize());
        mCursor = new View(context);
        // Fades the cursor from transparent to opaque over 500 ms after a 250 ms offset, then back
        // again without end, which makes it blink.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(250);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        mCursor.startAnimation(anim);
        mCursor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        addViewInLayout(mCursor, -1, new LayoutParams(mCursorWidth, mCursorHeight));

        // Focus is requested through the view's message queue, after construction finishes.
        post(new Runnable() {
            @Override
            public void run() {
                focus();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < DIGITS_COUNT; i++) {
            DigitView d = mDigits[i];
            // Boxes sit side by side from the left padding; for example, at 1 px per dp, box 2
            // starts at 2 × (50 + 5) = 110 px plus padding.
            int left = i * (mDigitWidth + mDigitSpacing) + getPaddingLeft();
            int top = getPaddingTop();
            d.layout(left, top, left + mDigitWidth, top + mDigitHeight);
        }
        // The EditText stays one pixel wide at the left edge.
        mEntryView.layout(0, 0, 1, getMeasuredHeight());
        // The cursor is centred vertically on the measured height and then shifted down by the top
        // padding.
        float yBias = (getMeasuredHeight() - mCursorHeight) / 2f;
        float cursorTop = yBias + getPaddingTop();
        mCursor.layout(0, (int) cursorTop, mCursorWidth, (int) (cursorTop + mCursorHeight));
        // Layout places the cursor at x = 0, so setCursor has to set its horizontal position
        // afterwards.
        setCursor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measures every child except the last one, which is the cursor, with the parent's specs;
        // the cursor is measured with its own size.
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        mCursor.measure(mCursorWidth, mCursorHeight);

        // Width is four boxes and three gaps plus padding, for example 4 × 50 + 3 × 5 = 215 px at
        // 1 px per dp; height is one box plus padding.
        this.setMeasuredDimension(DIGITS_COUNT * mDigitWidth + (DIGITS_COUNT - 1) * mDigitSpacing + getPaddingLeft() + getPaddingRight(), mDigitHeight + getPaddingTop() + getPaddingBottom());
    }

    public void setCursor() {
        int length = getText().length();
        float textLeft = getPaddingLeft();
        // Half a box width, using integer division, puts the cursor in the middle of a box.
        float textWidth = mDigitWidth / 2;

        // For example, with two digits typed at 1 px per dp, x = padding + 25 + 2 × 55 = padding +
        // 135, the centre of the third box.
        float cursorX = textLeft + textWidth + length * (mDigitWidth + mDigitSpacing);
        mCursor.setX(cursorX);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press only starts the focus sequence and consumes the event; other actions fall
        // through to the default touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focus();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void focus() {
        // Starts up to three attempts, the first one after 100 ms.
        postDelayed(new FocusRequestRunnable(3), 100);
    }

    public void addTextChangedListener(TextWatcher listener) {
        mEntryView.addTextChangedListener(listener);
    }

    public String getText() {
        return mEntryView.getText().toString();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once, because this group does not scroll.
        return false;
    }

    private class FocusRequestRunnable implements Runnable {
        int counts;

        public FocusRequestRunnable(int counts) {
            this.counts = counts;
        }

        @Override
        public void run() {
            // The activity, also under a wrapped context (a dialog's or a themed one).
            Context context = getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Activity activity = (Activity) context;
            // Stops retrying once the activity is finishing.
            if (activity.isFinishing()) return;
            counts--;
            mEntryView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEntryView, 0);
            View focus = activity.getCurrentFocus();
            // Retries while the field lacks focus and tries remain.
            if ((focus == null || !focus.equals(mEntryView)) && counts > 0) {
                // Each retry comes 100 ms after the previous one, so with three counts the last
                // attempt runs about 300 ms after focus().
                postDelayed(this, 100);
            }
        }
    }

    private class DigitView extends TextView {

        public DigitView(Context context) {
            super(context);
            this.setTextColor(context.getResources().getColor(R.color.white_transparent));
            this.setBackgroundResource(R.drawable.edit_view_bg);
            this.setGravity(Gravity.CENTER);
            this.setWidth(mDigitWidth);
            this.setHeight(mDigitHeight);
            // Each box takes the hidden field's pixel text size, so the digits match the size of
            // the typed text.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEntryView.getTextSize());
        }
    }
}
