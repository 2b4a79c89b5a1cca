/*
 * A fixed-size round button whose whole look is a layered background: a shadow bitmap scaled to
 * the button size, a filled circle whose colour follows the enabled and pressed states, a faint
 * black ring and, when set, the icon. Size, icon padding and the three colours come from styled
 * attributes with resource defaults. updateBackground rebuilds the layers and runs again whenever
 * an image is set. Outside the layout editor, images passed to setImageDrawable or
 * setImageResource become the icon layer instead of the ImageButton's own image.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShadowImageButton extends ImageButton {

    /**
     * Shared by all instances and read only when a background is built; -1, which is also the int
     * value of opaque white, means no tint.
     */
    public static int iconFilterColor = -1;
    int size = 0;
    float iconPadding = 0;
    private Drawable mIcon;
    private int mColor;
    private int mPressedColor;
    private int mDisabledColor;

    public ShadowImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowImageButton);
        // size also sets the measured width and height in onMeasure.
        size = (int) a.getDimension(R.styleable.ShadowImageButton_size, getResources().getDimension(R.dimen.round_button_size));
        iconPadding = (int) a.getDimension(R.styleable.ShadowImageButton_iconPadding, ConverterUtil.dpToPix(context, 10));
        mColor = a.getColor(R.styleable.ShadowImageButton_mainColor, getResources().getColor(R.color.colorPrimary));
        mPressedColor = a.getColor(R.styleable.ShadowImageButton_pressedColor, getResources().getColor(R.color.colorPrimaryDark));
        mDisabledColor = a.getColor(R.styleable.ShadowImageButton_disabledColor, getResources().getColor(R.color.colorPrimaryDisabled));
        a.recycle();
        // In the layout editor no background is built, and images are shown the standard way.
        if (isInEditMode()) return;
        updateBackground();
    }

    public ShadowImageButton(Context context) {
        this(context, null);
        updateBackground();
    }

    public void setIconPadding(float iconPadding) {
        this.iconPadding = iconPadding;
        // The insets are computed only in updateBackground, so a new padding shows up after the
        // next image change.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the button is always size × size pixels.
        setMeasuredDimension(size, size);
    }

    private void updateBackground() {
        float strokeWidth = ConverterUtil.dpToPix(getResources(), 1);
        float topBottomShadowStroke = strokeWidth / 2f;
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so disabled wins over pressed, and
        // the empty state set is the fallback.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, createCircleDrawable(mDisabledColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createCircleDrawable(mPressedColor));
        stateListDrawable.addState(new int[]{}, createCircleDrawable(mColor));
        Bitmap shadow = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.shadow_bg_normal, DisplayImageOptions.createSimple());

        // The inset constants below are in shadow-bitmap pixels and scale with size; for example,
        // size 112 over a 224-pixel-wide shadow gives 0.5, so the circle gets insets of 13, 8, 13
        // and 17.
        float scaleFactor = (float) size / (float) shadow.getWidth();

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(shadow, size, size, true));
        // Layers are drawn bottom to top: shadow, circle, ring, then the optional icon.
        Drawable[] drawables = new Drawable[mIcon != null ? 4 : 3];
        drawables[0] = bitmapDrawable;
        drawables[1] = stateListDrawable;
        drawables[2] = createOuterStrokeDrawable(strokeWidth);
        if (mIcon != null) {
            if (iconFilterColor != -1) {
                // mutate keeps the tint from reaching other users of the same drawable state.
                mIcon = mIcon.mutate();
                mIcon.setColorFilter(iconFilterColor, PorterDuff.Mode.SRC_IN);
            }
            drawables[3] = mIcon;
        }
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(1, (int) (27.0f * scaleFactor), (int) (17.0f * scaleFactor), (int) (27.0f * scaleFactor), (int) (35.0f * scaleFactor));
        // The ring's bounds are half a stroke larger on each side than the circle's, so the inner
        // edge of the centred stroke roughly meets the circle's edge.
        layerDrawable.setLayerInset(2, (int) (27.0f * scaleFactor - topBottomShadowStroke), (int) (17.0f * scaleFactor - topBottomShadowStroke), (int) (27.0f * scaleFactor - topBottomShadowStroke), (int) (35.0f * scaleFactor - topBottomShadowStroke));

        if (mIcon != null) {
            // The icon sits one scaled pixel further in than the circle on each side, plus
            // iconPadding.
            layerDrawable.setLayerInset(3, (int) (28.0f * scaleFactor + iconPadding), (int) (18.0f * scaleFactor + iconPadding), (int) (28.0f * scaleFactor + iconPadding), (int) (36.0f * scaleFactor + iconPadding));
        }
        UiUtil.setBackgroundDrawable(this, layerDrawable);
    }

    private Drawable createOuterStrokeDrawable(float strokeWidth) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        Paint paint = oval.getPaint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        // An opacity of 0.02 gives alpha (int)(0.02 × 255) = 5.
        paint.setAlpha(opacityToAlpha(0.02f));
        return oval;
    }

    private Drawable createCircleDrawable(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        Paint paint = oval.getPaint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        return oval;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (isInEditMode()) {
            super.setImageDrawable(drawable);
            return;
        }
        mIcon = drawable;
        // size is still 0 while the ImageView superclass constructor may apply a source image, so
        // no background is built then. mIcon has no field initializer, so it keeps that drawable
        // for the constructor's own updateBackground.
        if (size != 0) {
            updateBackground();
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (isInEditMode()) {
            super.setImageResource(resId);
            return;
        }
        // The drawable is loaded with no theme.
        mIcon = ResourcesCompat.getDrawable(getResources(), resId, null);
        if (size != 0) {
            updateBackground();
        }
    }

    private int opacityToAlpha(float opacity) {
        // The cast truncates, so fractional alphas round down.
        return (int) (opacity * 255f);
    }
}
