/*
 * Universal Image Loader displayer that shows loaded bitmaps as circles. display wraps the bitmap
 * in CircleDrawable for ImageView targets only, and CircleDrawable draws the inherited rect and
 * paint with a radius of half the smaller canvas side.
 */
package com.mitevex.humanetcore.views.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CircleBitmapDisplayer extends RoundedVignetteBitmapDisplayer {

    public CircleBitmapDisplayer() {
        // Corner radius and margin 0; the circle comes from draw rather than from these values.
        super(0, 0);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Other ImageAware targets get nothing set.
        if (imageAware instanceof ImageViewAware) {
            imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
        }
    }

    public static class CircleDrawable extends RoundedBitmapDisplayer.RoundedDrawable {

        private Bitmap mBitmap;

        public CircleDrawable(Bitmap bitmap, int margin) {
            super(bitmap, 0, margin);
            this.mBitmap = bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            // Half the smaller side as corner radius turns a square into a circle and the rect
            // into a pill-shaped stadium. Example: a 200x120 canvas gives radius 60.
            int radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;

            canvas.drawRoundRect(mRect, radius, radius, paint);
        }
    }
}
