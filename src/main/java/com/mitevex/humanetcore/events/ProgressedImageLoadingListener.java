/*
 * Image loader listener that shows the given progress bar when a load starts and hides it when the
 * load completes.
 */
package com.mitevex.humanetcore.events;

import android.graphics.Bitmap;
import android.view.View;

import com.mitevex.humanetcore.views.widgets.YellowProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProgressedImageLoadingListener implements ImageLoadingListener {
    private YellowProgressBar mProgressBar;
    public ProgressedImageLoadingListener(YellowProgressBar progressBar){
        mProgressBar = progressBar;
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Failure leaves the bar as it was, so after a failed load that had started, the bar stays
     * visible; cancellation below does the same.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
