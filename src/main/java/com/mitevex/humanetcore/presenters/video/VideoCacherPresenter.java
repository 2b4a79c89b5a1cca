/*
 * Preloads a set of video URLs through a spice request and reports progress and completion to a
 * cache view. A caller sets the manager and view, then calls runCacher. The presenter remembers
 * the URLs in flight, so asking again for the same list does nothing, while a different list
 * cancels the running request before starting a new one. stopCache, also called from finalize,
 * cancels the request and forgets the list.
 */
package com.mitevex.humanetcore.presenters.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.VideoPreloadRequest;
import com.mitevex.humanetcore.views.IVideoCacheView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import org.apache.commons.io.FilenameUtils;

public class VideoCacherPresenter {

    private SpiceManager mSpiceManager;
    private IVideoCacheView mVideoCacheView;
    private VideoPreloadRequest mVideoPreloadTask;
    /**
     * URLs of the request now running, or null when none runs; runCacher compares against it to
     * skip repeats.
     */
    private String[] mCurrentCachingUrls;

    public void setSpiceManager(SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
    }

    public void setVideoCacheView(IVideoCacheView videoCacheView) {
        mVideoCacheView = videoCacheView;
    }

    public void runCacher(@NonNull String... urls) {
        if (!urlsAreEqual(mCurrentCachingUrls, urls)) {
            // Cancels the previous preload, if any, before the new one replaces it in
            // mVideoPreloadTask.
            stopCache();
            mVideoPreloadTask = new VideoPreloadRequest(urls);
            // The cache key is built from the files' base names, and the view is captured now, so
            // a later setVideoCacheView does not reach this request's listener.
            mSpiceManager.execute(mVideoPreloadTask, urlsToKey(urls), DurationInMillis.ONE_SECOND, new PreloadRequestListener(mVideoCacheView));
            mCurrentCachingUrls = urls;
        }
    }

    public void stopCache() {
        if (mVideoPreloadTask != null) {
            mVideoPreloadTask.cancel();
            mVideoPreloadTask = null;
            mCurrentCachingUrls = null;
        }
    }

    private boolean urlsAreEqual(@Nullable String[] oldUrls, @Nullable String[] newUrls) {
        if (oldUrls == null) {
            // No request yet counts as different, so the first runCacher call always starts
            // loading.
            return false;
        } else if (newUrls == null) {
            return false;
        } else if (oldUrls.length != newUrls.length) {
            return false;
        } else {
            for (int i = 0; i < oldUrls.length; i++) {
                if (!oldUrls[i].equals(newUrls[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Joins the base names of the URLs with underscores: videos/clip1.mp4 and videos/clip2.mp4
     * give clip1_clip2.
     */
    private static String urlsToKey(@NonNull String[] urls) {
        String[] keys = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            keys[i] = FilenameUtils.getBaseName(urls[i]);
        }
        return TextUtils.join("_", keys);
    }

    @Override
    protected void finalize() throws Throwable {
        stopCache();
        super.finalize();
    }

    private static class PreloadRequestListener
            extends SimpleRequestListener<String[]>
            implements RequestProgressListener {

        private IVideoCacheView mVideoCacheView;

        public PreloadRequestListener(IVideoCacheView videoCacheView) {
            mVideoCacheView = videoCacheView;
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            if (mVideoCacheView != null) {
                mVideoCacheView.publishCachingProgress(progress.getProgress());
            }
        }

        @Override
        public void onRequestSuccess(String[] paths) {
            if (mVideoCacheView != null) {
                mVideoCacheView.publishCachingComplete(true);
            }
        }
    }
}
