/*
 * Builds view-sized overlay bitmaps: a background (solid color, shifted image or vertical
 * gradient) with a transparent circle cut out of the centre and a primary-color ring drawn around
 * that hole. The Drawable entry point picks the color or bitmap builder by the Drawable's runtime
 * type. Each builder works in the same order: fill the background, XOR out the circle, then stroke
 * the ring. blurImage is separate: it scales a bitmap to cover a view, centres it, and darkens it.
 */
package com.mitevex.humanetcore.views.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;

public class BackgroundCutter {

    /**
     * Dispatches on the Drawable's runtime type. BitmapDrawable and ColorDrawable go to the
     * matching overload, and GradientDrawable or null gives null. Any other type throws a
     * RuntimeException, so callers passing new Drawable kinds must extend this chain first.
     */
    public static Bitmap createCuttedBitmap(Context context, Drawable drawable, int srcWidth, int srcHeight,
                                            int croppedSrcLeft, int croppedSrcTop) {
        if (drawable instanceof BitmapDrawable) {
            return createCuttedBitmap(context, ((BitmapDrawable) drawable).getBitmap(),
                    srcWidth, srcHeight, croppedSrcLeft, croppedSrcTop);
        } else if (drawable instanceof ColorDrawable) {
            return createCuttedBitmap(context, ((ColorDrawable) drawable).getColor(),
                    srcWidth, srcHeight, croppedSrcLeft, croppedSrcTop);
        } else if (drawable instanceof GradientDrawable) {
            return null;
        } else if (drawable != null) {
            throw new RuntimeException("Unexpected Drawable type");
        }

        return null;
    }

    /**
     * Fills the whole bitmap with one color, then cuts and rings the centre circle; the crop
     * offsets play no part in the drawing here.
     */
    public static Bitmap createCuttedBitmap(Context context, int backgroundColor, int srcWidth, int srcHeight,
                                            int croppedSrcLeft, int croppedSrcTop) {
        int imgBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.image_border_size);
        // The radius is pulled in by one border width so the stroke, centred on the radius, stays
        // inside the bitmap. Example: 200x300 with a 4 px border gives radius 96, so the ring
        // spans radius 94 to 98, inside the 100 px half-width.
        int halfMin = Math.min(srcWidth, srcHeight) / 2 - imgBorderWidth;
        Bitmap cuttedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cuttedBitmap);
        canvas.drawColor(backgroundColor);

        Paint transparentColor = new Paint();
        transparentColor.setColor(Color.WHITE);
        transparentColor.setStyle(Paint.Style.FILL);
        // XOR with an opaque source over opaque pixels leaves zero alpha, so this fill clears the
        // circle to transparent instead of painting white.
        transparentColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, transparentColor);

        Paint paint = new Paint();
        paint.setStrokeWidth(imgBorderWidth);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        // The ring is stroked after the hole is cut, so the XOR pass does not erase it.
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, paint);

        return cuttedBitmap;
    }

    /**
     * Same hole-and-ring steps as the color overload, but the background is the image drawn
     * shifted by the crop offsets.
     */
    public static Bitmap createCuttedBitmap(Context context, Bitmap imageBitmap, int srcWidth, int srcHeight,
                                            int croppedSrcLeft, int croppedSrcTop) {
        int imgBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.image_border_size);
        int halfMin = Math.min(srcWidth, srcHeight) / 2 - imgBorderWidth;
        Bitmap cuttedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cuttedBitmap);

        // scale image according to view sizes
        float scaleW = (float) srcWidth / (float) imageBitmap.getWidth();
        float scaleH = (float) srcHeight / (float) imageBitmap.getHeight();
        float cropFactor = Math.max(scaleW, scaleH);
        Matrix matrix = new Matrix();
        matrix.setScale(cropFactor, cropFactor);
        // setTranslate replaces the whole matrix, so the drawn image is shifted so that source
        // point (croppedSrcLeft, croppedSrcTop) lands at the bitmap's origin.
        matrix.setTranslate(-croppedSrcLeft, -croppedSrcTop);
        canvas.drawBitmap(imageBitmap, matrix, new Paint());

        Paint transparentColor = new Paint();
        transparentColor.setColor(Color.WHITE);
        transparentColor.setStyle(Paint.Style.FILL);
        transparentColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, transparentColor);

        Paint paint = new Paint();
        paint.setStrokeWidth(imgBorderWidth);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, paint);

        return cuttedBitmap;
    }

    /**
     * The ring radius also shrinks by destSize, so a larger destSize gives a smaller hole.
     */
    public static Bitmap createCuttedBitmapFromGraddient(Context context, int gradientHeight, int srcWidth, int srcHeight,
                                                         int croppedSrcTop, int destSize) {
        int imgBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.image_border_size);
        int halfMin = Math.min(srcWidth, srcHeight) / 2 - imgBorderWidth - destSize;
        Bitmap cuttedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cuttedBitmap);

        // Create color scratch gradient
        int startColor = Color.BLACK;
        int endColor = Color.parseColor("#6563a4");
        // The gradient runs from y = -croppedSrcTop to gradientHeight - croppedSrcTop, so this
        // bitmap shows the slice of a taller gradient starting at croppedSrcTop. Example: height
        // 1000 and offset 400 make row 0 sit 40% of the way down. CLAMP holds the end colors
        // beyond that range.
        LinearGradient gradient = new LinearGradient(0, 0 - croppedSrcTop, 0, gradientHeight - croppedSrcTop, startColor,
                endColor, Shader.TileMode.CLAMP);

        Paint gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setShader(gradient);

        canvas.drawRect(0, 0, srcWidth, srcHeight, gradientPaint);

        Paint transparentColor = new Paint();
        transparentColor.setColor(Color.WHITE);
        transparentColor.setStyle(Paint.Style.FILL);
        transparentColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, transparentColor);

        Paint paint = new Paint();
        paint.setStrokeWidth(imgBorderWidth);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(srcWidth / 2, srcHeight / 2, halfMin, paint);

        return cuttedBitmap;
    }

    /**
     * Produces a bitmap exactly the view's size: the source is scaled to cover it, centred, and
     * dimmed. The result is not blurred.
     */
    public static Bitmap blurImage(View view, Bitmap bitmap) {
        float imageWidth = view.getMeasuredWidth();
        float imageHeight = view.getMeasuredHeight();
        // An unmeasured view reports 0, so the app-wide WIDTH and HEIGHT are used instead.
        imageWidth = (imageWidth == 0) ? App.WIDTH : imageWidth;
        imageHeight = (imageHeight == 0) ? App.HEIGHT : imageHeight;

        // The larger ratio makes the image cover both dimensions. Example: view 1080x1920 and
        // bitmap 500x500 give ratios 2.16 and 3.84. With 3.84 the image is 1920x1920, so 420 px
        // overflow each side horizontally and 0 vertically.
        float scaleRatio = Math.max(imageWidth / bitmap.getWidth(), imageHeight / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scaleRatio;
        float scaledHeight = bitmap.getHeight() * scaleRatio;
        float paddingLeftRight = (scaledWidth - imageWidth) / 2;
        float paddingTopBottom = (scaledHeight - imageHeight) / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleRatio, scaleRatio);
        // postTranslate is applied after the scale, so the offsets are in scaled screen pixels.
        // setTranslate here would drop the scale.
        matrix.postTranslate(-paddingLeftRight, -paddingTopBottom);// restore to position in screen

        Bitmap bitmapToBlur = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapToBlur);
        canvas.drawBitmap(bitmap, matrix, new Paint());

        // darken the whole image with a translucent black overlay
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // An alpha of 180 out of 255 makes the black fill about 70% opaque, dimming the image
        // beneath it.
        paint.setAlpha(180);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, (int) imageWidth, (int) imageHeight, paint);

        return bitmapToBlur;
    }


}
