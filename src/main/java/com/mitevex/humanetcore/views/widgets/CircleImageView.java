/*
 * ImageView that crops each bitmap drawable it receives into a circle with a border, through
 * ImageCroper.getCircularBitmap, using a border colour and size read from XML attributes or set
 * later. Non-bitmap drawables pass through uncropped, and the WithoutRounding methods skip
 * cropping by calling the base drawable setter directly. Border changes affect only images set
 * afterwards, since the setters neither redraw nor re-crop the current image.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ImageCroper;

public class CircleImageView extends ImageView {

    /**
     * White when the XML attribute is absent; the one-argument constructor leaves it 0.
     */
    private int mBorderColor;
    /**
     * In pixels; 0 unless set in XML or through setBorderSize.
     */
    private int mBorderSize;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageViewOptions, 0, 0);
        int defaultColor = Color.parseColor("#FFFFFF");
        mBorderColor = a.getColor(R.styleable.CircleImageViewOptions_borderColor, defaultColor);
        mBorderSize = a.getDimensionPixelSize(R.styleable.CircleImageViewOptions_borderSize, 0);
        a.recycle();
        // The base constructor already passed any src drawable through the rounding override while
        // the border size and colour were still 0, so in the layout editor it is set again to draw
        // the border.
        if (isInEditMode()) {
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            if (drawable != null) {
                setImageBitmap(drawable.getBitmap());
            }
        }
    }

    public void setBorderSize(int size) {
        if (mBorderSize != size) {
            mBorderSize = size;
        }

    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public int getBorderSize() {
        return mBorderSize;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The cropped copy replaces the original, so getDrawable returns the rounded bitmap,
            // not the one passed in.
            bitmap = ImageCroper.getCircularBitmap(bitmap, mBorderSize, mBorderColor);
            super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    public void setImageBitmapWithoutRounding(Bitmap bitmap) {
        // straight to the base drawable setter: the base bitmap setter would come back through the
        // rounding override above
        super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void setImageResourceWithoutRounding(int drawableId) {
        // The resource is decoded to a bitmap first so it takes the same unrounded path.
        setImageBitmapWithoutRounding(BitmapFactory.decodeResource(getResources(), drawableId));
    }
}
