/*
 * Shows one video frame as a round thumbnail, getW() pixels on each side, inside a circle list
 * item. When a listener is set before setData, it acts as a bitmap cache shared between items.
 * Without it, each setData call decodes the file from disk again.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitevex.humanetcore.views.utils.BitmapDecoder;
import com.mitevex.humanetcore.views.utils.OnCacheUpdateListener;
import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CircleLayout;

/**
 * Circle list item of a video frame. The bitmap is taken from the cache listener when it has
 * one, else decoded from the file and handed to it.
 */
public class FrameItemView extends CircleLayout.ItemWrapper {

    private CircleImageView mImageView;
    private OnCacheUpdateListener mOnCacheUpdateListener;

    public FrameItemView(Context context) {
        super(context);

        mImageView = new CircleImageView(context);
        addView(mImageView, new LayoutParams(getW(), getW()));
    }

    public void setOnCacheUpdateListener(OnCacheUpdateListener listener) {
        mOnCacheUpdateListener = listener;
    }

    public void setData(String framePath) {
        // The cast calls the base class's setData(Object) to record the path as the item's data,
        // not this overload again.
        setData((Object) framePath);

        Bitmap bitmap = mOnCacheUpdateListener == null ? null : mOnCacheUpdateListener.getCachedBitmap(framePath);
        if (bitmap == null) {
            // The decode size matches the image view's getW() by getW() layout, so the bitmap is
            // no larger than it is drawn.
            bitmap = BitmapDecoder.decodeFile(framePath, getW(), getW(), false);
            // Only a successful decode is stored, so a file that fails is tried again on the next
            // call.
            if (bitmap != null && mOnCacheUpdateListener != null) {
                mOnCacheUpdateListener.onCacheUpdated(framePath, bitmap);
            }
        }

        // Clearing the image keeps a frame from an earlier setData call from staying on screen
        // when this path gives no bitmap.
        if (bitmap == null) {
            mImageView.setImageDrawable(null);
        } else {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
