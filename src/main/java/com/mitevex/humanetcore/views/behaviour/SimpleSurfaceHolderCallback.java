/*
 * Abstract SurfaceHolder.Callback with empty bodies for all three callbacks, so a subclass
 * overrides only the surface events it handles.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.view.SurfaceHolder;

public abstract class SimpleSurfaceHolderCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
