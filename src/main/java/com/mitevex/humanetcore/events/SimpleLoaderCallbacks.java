package com.mitevex.humanetcore.events;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Loader callbacks with nothing to do on reset.
 */
public abstract class SimpleLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }
}
