/*
 * Decodes image files and resources into memory-bounded bitmaps. decodeFile and decodeResources
 * first read only the bounds, then use calculateSize to pick a power-of-two subsample before the
 * real decode. createSquareBitmap instead decodes at full resolution, centre-crops to a square
 * (optionally rotated for camera 1), and scales to the requested side.
 */
package com.mitevex.humanetcore.views.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

public class BitmapDecoder {

    /**
     * withAlpha false asks for RGB_565, which uses half the memory of ARGB_8888 but has no
     * transparency. Otherwise the decoder's default config is kept.
     */
    public static Bitmap decodeFile(String pathName, int reqWidth, int reqHeight, boolean withAlpha) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled in for calculateSize.
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSize(options, reqWidth, reqHeight);
        // This must be reset before the second decode, or it would again return no pixels.
        options.inJustDecodeBounds = false;
        if (!withAlpha) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Same two-pass decode as decodeFile, but it forces ARGB_8888 when alpha is wanted.
     */
    public static Bitmap decodeResources(Resources res, int resId, int reqWidth, int reqHeight, boolean withAlpha) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (!withAlpha) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the largest power of two whose halved dimensions both still exceed the request, so
     * the decoded image stays at least the requested size. Example: 4000x3000 with a request of
     * 1000x750 gives 2, because 2000/2 is not above 1000. The result is a 2000x1500 decode.
     */
    private static int calculateSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        // An image already within the request in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // The loop stops as soon as either dimension would drop to the request, so the
            // smaller-ratio side decides.
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Uses camera id 0, so a wide image is cropped without rotation.
     */
    public static Bitmap createSquareBitmap(String pathName, int reqSize, boolean withAlpha) {
        return createSquareBitmap(pathName, reqSize, 0, withAlpha);
    }

    /**
     * The decode below uses no sample size, so the whole file is loaded before cropping. Large
     * photos cost full-resolution memory here.
     */
    public static Bitmap createSquareBitmap(String pathName, int reqSize, int cameraID, boolean withAlpha) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int difference = 0;
        int offsetY = 0;
        int offsetX = 0;
        // offsetY is the vertical shift for tall images and offsetX the horizontal shift
        // for wide ones. For example, 1920x1080 gives offsetX 420 and a 1080x1080 crop.
        // Square images are not cropped.
        if (height > width) {
            difference = height - width;
            offsetY = difference / 2;
        } else if (width > height) {
            difference = width - height;
            offsetX = difference / 2;
        }
        options.inJustDecodeBounds = false;
        if (!withAlpha) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        // For a square source, dst stays src and only the final scaling applies.
        Bitmap src = BitmapFactory.decodeFile(pathName, options);
        Bitmap dst = src;
        if (height > width) {
            dst = Bitmap.createBitmap(src, offsetX, offsetY, width, width);
        } else if (width > height) {
            // Only camera id 1 rotates the crop, by that camera's reported orientation in degrees.
            if (cameraID != 1) {
                dst = Bitmap.createBitmap(src, offsetX, offsetY, height, height);
            } else {
                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(cameraID, info);
                int rotation = info.orientation;

                Matrix matrix = new Matrix();
                // The pivot is the centre of the height-by-height crop, so the square turns in
                // place.
                matrix.setRotate(rotation, height / 2, height / 2);
                dst = Bitmap.createBitmap(src, offsetX, offsetY, height, height, matrix, false);
            }
        }
        // A failed decode leaves dst null, which is returned rather than scaled.
        if (dst != null) {
            return Bitmap.createScaledBitmap(dst, reqSize, reqSize, false);
        }
        return dst;
    }

}
