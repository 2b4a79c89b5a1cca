package com.valbetec.device;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The screen's part for a SurfaceView (named in robolectric.properties): Robolectric's holder has
 * no surface and never tells its callbacks; this one gets a surface when the device shows the view
 * and tells the callbacks, as the window system does.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {

    private final ScreenHolder mHolder = new ScreenHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    public static class ScreenHolder extends FakeSurfaceHolder {

        private Surface mSurface;
        private ImageReader mReader;
        /** In the order they were added, as Android calls them. */
        private final Set<SurfaceHolder.Callback> mCallbacks = new LinkedHashSet<>();

        @Override
        public void addCallback(SurfaceHolder.Callback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(SurfaceHolder.Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public Set<SurfaceHolder.Callback> getCallbacks() {
            return mCallbacks;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        boolean isShown() {
            return mSurface != null;
        }

        /** Creates the surface, then tells the callbacks. */
        void show(int width, int height) {
            mSurface = new Surface(new SurfaceTexture(0));
            if (!mSurface.isValid()) {
                // native graphics: a surface backed by a buffer queue
                mReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                mSurface = mReader.getSurface();
            }
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                callback.surfaceChanged(this, PixelFormat.RGB_888, width, height);
            }
        }
    }
}
