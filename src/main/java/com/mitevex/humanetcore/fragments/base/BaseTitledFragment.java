/*
 * Adds to BaseSpiceFragment a title that each subclass supplies, a progress dialog created on
 * first use, and EventBus registration tied to onStart and onStop. Registration happens only when
 * some public method carries @Subscribe.
 */
package com.mitevex.humanetcore.fragments.base;

import com.mitevex.humanetcore.views.dialogs.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * A screen with a title, a loader dialog, and EventBus delivery while started for subclasses that
 * declare @Subscribe methods.
 */
public abstract class BaseTitledFragment extends BaseSpiceFragment {

    private ProgressDialog mLoader;

    public abstract String getTitle();

    public ProgressDialog getLoader() {
        // Needs an attached activity at first call; the same dialog is reused afterwards.
        if (mLoader == null) {
            mLoader = new ProgressDialog(getActivity());
        }
        return mLoader;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when registering an object with no @Subscribe methods, hence the check;
        // isRegistered avoids registering twice.
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (mLoader != null) {
            // A dialog left showing is closed when the screen stops.
            mLoader.dismiss();
        }
        super.onStop();
    }

    private boolean hasSubscribers() {
        // getMethods returns only public methods, inherited ones included, so a non-public
        // @Subscribe method is not found.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
