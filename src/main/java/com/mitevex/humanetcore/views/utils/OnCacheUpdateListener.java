/*
 * Callback pair for looking up a cached Bitmap by key and announcing updates.
 */
package com.mitevex.humanetcore.views.utils;

import android.graphics.Bitmap;

public interface OnCacheUpdateListener {

    Bitmap getCachedBitmap(Object key);

    void onCacheUpdated(Object key, Bitmap value);

}
