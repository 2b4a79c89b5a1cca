package com.mitevex.humanetcore.fragments.base;

import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.interfaces.SpiceContext;
import com.octo.android.robospice.SpiceManager;

/**
 * A fragment that runs its requests on the host activity's SpiceManager (the app's one when the
 * host has none). Usable from onCreate on.
 */
public abstract class BaseSpiceFragment extends Fragment implements SpiceContext {

    @Override
    public SpiceManager getSpiceManager() {
        if (getActivity() instanceof SpiceContext) {
            return ((SpiceContext) getActivity()).getSpiceManager();
        }
        return App.getSpiceManager();
    }
}
