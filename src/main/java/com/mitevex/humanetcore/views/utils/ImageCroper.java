/*
 * Crops a bitmap to its centred square, then paints it as an anti-aliased circle with an optional
 * stroked border. The two shorter overloads supply defaults.
 */
package com.mitevex.humanetcore.views.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageCroper {

    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        // Border size 0 with color 0, which is fully transparent, so no visible outline is drawn.
        return getCircularBitmap(bitmap, 0, 0);
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap, int borderSize) {
        return getCircularBitmap(bitmap, borderSize, Color.WHITE);
    }

    /**
     * Static synchronized locks the class, so concurrent calls run one at a time.
     */
    public static synchronized Bitmap getCircularBitmap(Bitmap bitmap, int borderSize, int borderColor) {
        final int srcWidth = bitmap.getWidth();
        final int srcHeight  = bitmap.getHeight();
        final int halfBorderSize = borderSize / 2;
        // Example: a 300x200 source with border 10 gives a 200x200 output.
        final float minSize = Math.min(srcWidth, srcHeight);
        Bitmap output =  Bitmap.createBitmap((int) minSize, (int) minSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The centred square of the source. In the example it is (50,0)-(250,200).
        RectF bitmapRect = new RectF((srcWidth - minSize) / 2, (srcHeight - minSize) / 2,
                srcWidth - (srcWidth - minSize) / 2, srcHeight - (srcHeight - minSize) / 2);
        // Inset by half the border, since the stroke straddles this edge. In the example it is
        // (5,5)-(195,195), so the 10 px stroke ends exactly at the output's edge.
        RectF destinationRect = new RectF(halfBorderSize, halfBorderSize, minSize - halfBorderSize, minSize - halfBorderSize);

        Matrix matrix = new Matrix();
        // Maps the source square onto the inset square, so the shader samples only the centred
        // crop.
        matrix.setRectToRect(bitmapRect, destinationRect, Matrix.ScaleToFit.FILL);

        // Set the matrix as the local matrix for the shader
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // A corner radius of half the side rounds the rect into a circle filled from the shader.
        canvas.drawRoundRect(destinationRect, (int) (minSize / 2), (int) (minSize / 2), paint);

        Paint border = new Paint();
        border.setAntiAlias(true);
        border.setStrokeWidth(borderSize);
        border.setColor(borderColor);
        border.setStyle(Paint.Style.STROKE);
        // The border is drawn after the fill so it sits on top of the image's edge.
        canvas.drawOval(destinationRect, border);
        return output;
    }
}
