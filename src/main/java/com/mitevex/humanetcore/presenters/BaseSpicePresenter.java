/*
 * Adds a SpiceManager to the presenter base, so subclasses can run network requests through
 * getSpiceManager() and hand the results to getView().
 */
package com.mitevex.humanetcore.presenters;

import android.support.annotation.NonNull;

import com.mitevex.humanetcore.views.BaseView;
import com.octo.android.robospice.SpiceManager;

public abstract class BaseSpicePresenter<T extends BaseView> extends BasePresenter<T> {
    @NonNull private SpiceManager mSpiceManager;

    public BaseSpicePresenter(@NonNull SpiceManager spiceManager, @NonNull T view) {
        super(view);
        mSpiceManager = spiceManager;
    }

    @NonNull
    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * Later calls to getSpiceManager() return this manager, so requests run after the swap go
     * through it.
     */
    public void setSpiceManager(@NonNull SpiceManager spiceManager) {
        this.mSpiceManager = spiceManager;
    }
}
