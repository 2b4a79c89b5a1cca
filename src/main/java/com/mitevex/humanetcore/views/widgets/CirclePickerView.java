/*
 * Lays out items as tappable images evenly spaced on a circle, with a centred text label showing
 * the selected item's title. The fill methods go through fill with an angle, which waits for a
 * nonzero width before internalFill builds the images. Taps go to onClick, which calls
 * highlightElement to update the label and selection, reapplies own-item highlights and notifies
 * the OnPickListener. When the selected item is an editable "other option", the label becomes
 * editable and each edit writes the text into that item and reports it again. The static resize
 * flag, set through init before filling, is shared by every instance and sets both the layout
 * sizes and whether highlighted images grow.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.interfaces.CirclePickerItem;
import com.mitevex.humanetcore.interfaces.EditableCirclePickerItem;
import com.mitevex.humanetcore.views.widgets.square.SquareFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CirclePickerView <T extends CirclePickerItem> extends SquareFrameLayout implements View.OnClickListener, TextWatcher {
    /**
     * Read by every instance in internalFill and the highlight methods, so it must be set before
     * fill to affect the layout.
     */
    private static boolean sResizeItemOnSelection;

    public static void init(boolean resizeItemOnSelection) {
        sResizeItemOnSelection = resizeItemOnSelection;
    }

    public static boolean isResizeItemOnSelection() {
        return sResizeItemOnSelection;
    }

    private TextView mLabel;
    /**
     * Keyed by item id, not position; SparseArray keeps keys sorted, so its last entry is the item
     * with the largest id.
     */
    private SparseArray<CirclePickerItem> mElements;
    private ArrayList<T> mOwnElements;
    /**
     * Holds an item id once an item is picked; a negative value means nothing is selected.
     */
    private int mCurrentSelectedElement;
    private OnPickListener mListener;
    private int mImageSize = Integer.MIN_VALUE;
    /**
     * MIN_VALUE here and in mCustomRadius means no custom value; once one is set, internalFill
     * uses it in place of the computed value.
     */
    private int mCustomSize = Integer.MIN_VALUE;
    private double mRadius = Double.MIN_VALUE;
    private double mCustomRadius = Double.MIN_VALUE;
    private Context mContext;

    public CirclePickerView(Context context) {
        super(context);

        mElements = new SparseArray<>();
        mContext = context;
        init();
    }

    public CirclePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mElements = new SparseArray<>();
        mContext = context;
        init();
    }

    public CirclePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mElements = new SparseArray<>();
        mContext = context;
        init();
    }

    private void init() {
        // An EditText kept disabled except while the other-option item is selected; it is added
        // first so internalFill can keep it as the first child.
        mLabel = new EditText(mContext);
        mLabel.setBackgroundResource(android.R.color.transparent);
        mLabel.setTextColor(mContext.getResources().getColor(R.color.circlePickerColor));
        mLabel.setTypeface(mLabel.getTypeface(), Typeface.BOLD);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLabel.setLayoutParams(params);
        mLabel.setGravity(Gravity.CENTER);

        addView(mLabel);

        mLabel.setEnabled(false);
    }

    /**
     * With resizing on, own items are drawn at 1.5 times the base size; the list is kept so
     * onClick can reapply this after each tap.
     */
    public void fill(ArrayList<T> arr, ArrayList<T> ownArr, int selectedIndex, OnPickListener listener) {
        fill(arr, selectedIndex, listener);

        mOwnElements = ownArr;

        highlightOwnElements(ownArr);
    }

    /**
     * Offset 90 puts the first item straight below the centre, because screen y grows downward and
     * sin(90°) is 1.
     */
    public void fill(ArrayList<T> arr, int selectedIndex, OnPickListener listener) {
        fill(arr, 90, selectedIndex, listener);
    }

    public void fill(ArrayList<T> arr, final int offset, final int selectedIndex, OnPickListener listener) {
        // Items are spread evenly, e.g. 6 items give 60° apart; an empty list gives an infinite
        // angle that the loop never uses.
        double angle = 360.0 / arr.size();
        fill(arr, offset, angle, selectedIndex, listener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(w, h);

        super.onMeasure(size, size);
    }

    public void fill(final ArrayList<T> arr, final int offset, final double angle, final int selectedIndex, final OnPickListener listener) {
        if(getWidth() == 0) {
            // Defer until the view has been laid out and has a width
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A layout pass can still report zero width; the listener stays until a real
                    // width arrives, then removes itself so the fill runs once.
                    if (getWidth() == 0) {
                        return;
                    }

                    ViewTreeObserver obs = getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);

                    internalFill(arr, offset, angle, selectedIndex, listener);
                }
            });
        } else {
            internalFill(arr, offset, angle, selectedIndex, listener);
        }
    }

    /**
     * Rebuilds all item views from scratch on each call, so earlier images, selection sizes and
     * own highlights are discarded.
     */
    public void internalFill(ArrayList<T> arr, final int offset, final double angle, final int selectedIndex, OnPickListener listener) {
        mListener = listener;
        // Despite its name, this value is later looked up as an item id in mElements and with
        // findViewById.
        mCurrentSelectedElement = selectedIndex;

        int width = getWidth();

        // Removes every child after the first, keeping the label that init added.
        while (getChildCount() > 1) {
            removeViewAt(1);
        }

        mElements.clear();

        // The label fills the whole view so its centred gravity puts the title in the middle of
        // the circle.
        View coreView = getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coreView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Example with width 800 and resizing on: radius 300 and image 100, so a selected image
        // doubled to 200 reaches exactly 400, the half-width; with resizing off, radius 266 and
        // image 200 reach 366.
        if (sResizeItemOnSelection)  {
            mRadius = width * 3.0 / 8;
        } else {
            mRadius = width / 3.0;
        }

        mImageSize = width / (sResizeItemOnSelection ? 8 : 4);

        // Shrink items and push them outwards when they don't fit on the circle
        if (mRadius * Math.PI * 2 < mImageSize * arr.size()) {
            // Example with width 800, resizing off and 10 items: circumference 1675.5 < 2000.
            // slotWidth = 167, radius becomes 283.17, image (int)(167 + 8.25) = 175, then 140 after *
            // 0.8.
            double slotWidth = (int) ((mRadius * Math.PI * 2) / arr.size());
            mRadius += (mImageSize - slotWidth) / 2;
            mImageSize = (int)(slotWidth + (mImageSize - slotWidth) / 4.0);

            mImageSize *= 0.8;
        }

        // Applied after the overflow shrink, so custom values always win over the computed ones.
        if(mCustomSize != Integer.MIN_VALUE) {
            mImageSize = mCustomSize;
        }

        if(mCustomRadius != Double.MIN_VALUE) {
            mRadius = mCustomRadius;
        }

        coreView.setLayoutParams(params);

        final int halfWidth = width / 2;
        for (int i = 0; i < arr.size(); ++i) {
            final T value = arr.get(i);
            // Degrees to radians; e.g. offset 90, i 1 and angle 90 give 180°, so x is minus the
            // radius and y is 0, placing the item left of centre.
            double radians = (offset + i * angle) * Math.PI / 180.0;
            double x = Math.round(Math.cos(radians) * mRadius);
            double y = Math.round(Math.sin(radians) * mRadius);

            ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_circle_picker, this, false);
            img.setOnClickListener(this);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(value.getDrawable(), img, DisplayImageOptions.createSimple());

            params = new FrameLayout.LayoutParams(mImageSize, mImageSize);
            // Margins put the item's center at (halfWidth + x, halfWidth + y). Example: width 800, x 0, y 300,
            // size 100 gives left 350 and top 650.
            params.setMargins((int) (halfWidth + x - mImageSize / 2), (int)(halfWidth + y - mImageSize / 2), 0, 0);

            addView(img, params);

            // The item id is both the view id and the map key; a later item with the same id
            // replaces the earlier one in mElements.
            img.setId(value.getId());

            mElements.put(value.getId(), value);
        }

        // A negative selection leaves every image at base size and clears the label.
        if(mCurrentSelectedElement >= 0) {
            highlightElement(mCurrentSelectedElement);
        } else {
            mLabel.setText("");
        }
    }

    public CirclePickerItem getCurrentElement() {
        if(mCurrentSelectedElement >= 0) {
            // Looks the stored id up as a key, so an id with no matching item returns null.
            return mElements.get(mCurrentSelectedElement);
        }

        return null;
    }

    /**
     * Returns the entry with the largest id, only while something is selected and only if that
     * entry is editable.
     */
    private EditableCirclePickerItem getOtherOptionElement() {
        if(mCurrentSelectedElement >= 0) {
            CirclePickerItem element = mElements.valueAt(mElements.size() - 1);

            if (element instanceof EditableCirclePickerItem) {
                return (EditableCirclePickerItem) element;
            }
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        highlightElement(id);

        if(mOwnElements != null) {
            // Needed because highlightElement shrinks the previous selection to base size even
            // when it is an own item, which undoes its 1.5 times highlight.
            highlightOwnElements(mOwnElements);
        }

        if(mListener != null) {
            mListener.onPick(this, mElements.get(id));
        }
    }

    private void highlightOwnElement(int id) {
        // Example with base 100: width grows to 150 and both margins drop by 25, keeping the
        // centre fixed; a selected own item already at 200 is left as is.
        ImageView currentView = (ImageView) findViewById(id);
        currentView.setSelected(true);

        if(sResizeItemOnSelection) {
            FrameLayout.LayoutParams currentParam = (FrameLayout.LayoutParams) currentView.getLayoutParams();

            // The size guard keeps repeated calls from growing the view again. The margins move by
            // half the growth, so the centre stays on the circle.
            if (currentParam.width < mImageSize * 3 / 2) {
                int shift = (mImageSize * 3 / 2 - currentParam.width) / 2;
                currentParam.width = mImageSize * 3 / 2;
                currentParam.height = mImageSize * 3 / 2;

                currentParam.leftMargin -= shift;
                currentParam.topMargin -= shift;

                currentView.setLayoutParams(currentParam);
            }
        }
    }

    private void highlightElement(int id) {
        CirclePickerItem element = mElements.get(id);

        if(element instanceof EditableCirclePickerItem && ((EditableCirclePickerItem) element).isOtherOption()) {
            // The title is set before the watcher is added, so filling in the existing title does
            // not fire afterTextChanged and report a pick.
            mLabel.setHint(R.string.other_option);

            mLabel.setEnabled(true);
            mLabel.setText(element.getTitle());
            mLabel.requestFocus();
            mLabel.addTextChangedListener(this);
        } else {
            // The watcher is removed before setText so the new item's title is not written into
            // the other-option item.
            mLabel.removeTextChangedListener(this);
            mLabel.setEnabled(false);
            mLabel.setText(element.getTitle());
        }

        if(mCurrentSelectedElement >= 0) {
            // The previous selection is found by its id; after internalFill this is the same view
            // about to be highlighted, and its width equals the base size, so the shrink does
            // nothing.
            ImageView prevView = (ImageView) findViewById(mCurrentSelectedElement);
            prevView.setSelected(false);

            if (sResizeItemOnSelection) {
                FrameLayout.LayoutParams prevParam = (FrameLayout.LayoutParams) prevView.getLayoutParams();
                // Undoes the growth below or of an own item. Example: 200 back to 100 with margins
                // +50, reversing the -50.
                if (prevParam.width > mImageSize) {
                    int shift = (prevParam.width - mImageSize) / 2;
                    prevParam.width = mImageSize;
                    prevParam.height = mImageSize;

                    prevParam.leftMargin += shift;
                    prevParam.topMargin += shift;

                    prevView.setLayoutParams(prevParam);
                }
            }
        }

        ImageView currentView = (ImageView) findViewById(id);
        currentView.setSelected(true);

        if(sResizeItemOnSelection) {
            FrameLayout.LayoutParams currentParam = (FrameLayout.LayoutParams) currentView.getLayoutParams();

            // Doubling and shifting by half the growth keeps the center fixed. Example: 100 to
            // 200 with margins -50. The guard stops a reselected item from growing further.
            if (currentParam.width < mImageSize * 2) {
                int shift = (mImageSize * 2 - currentParam.width) / 2;
                currentParam.width = mImageSize * 2;
                currentParam.height = mImageSize * 2;

                currentParam.leftMargin -= shift;
                currentParam.topMargin -= shift;

                currentView.setLayoutParams(currentParam);

                mCurrentSelectedElement = id;
            }
        }

        mCurrentSelectedElement = id;
    }

    private void highlightOwnElements(ArrayList<T> ownArr) {
        for(CirclePickerItem elem : ownArr) {
            highlightOwnElement(elem.getId());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs only while the other option is selected, since the watcher is attached only then.
        EditableCirclePickerItem otherOpt = getOtherOptionElement();

        if(otherOpt != null) {
            otherOpt.setTitle(editable.toString());

            if (mListener != null) {
                mListener.onPick(this, otherOpt);
            }
        }
    }

    public void setImageSize(int imageSize) {
        // Also changes the base size that the highlight code compares widths against, until the
        // next fill recomputes or reapplies it.
        mCustomSize = imageSize;
        mImageSize = imageSize;
    }

    public void setRadius(double radius) {
        mCustomRadius = radius;
        mRadius = radius;
    }

    public interface OnPickListener {
        /**
         * Called with the tapped item on each tap, and with the other-option item on each edit of
         * its text.
         */
        void onPick(View view, CirclePickerItem item);
    }
}
