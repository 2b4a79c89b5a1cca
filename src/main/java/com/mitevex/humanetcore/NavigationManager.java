/*
 * Maps each screen and the background service to a fixed concrete class, so core code that builds
 * intents or fragments asks here instead of naming application classes itself. Every method is
 * static and only returns a class literal; nothing is created or cached.
 */
package com.mitevex.humanetcore;

import com.octo.android.robospice.SpiceService;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.fragments.profile.ProfileFragment;

/**
 * Names the concrete classes the core starts: the app's activities, its RoboSpice service and the
 * profile screen.
 */
public class NavigationManager {

    /**
     * Typed as a SpiceService subclass so it can be passed where a RoboSpice service class is
     * expected.
     */
    public static Class<? extends SpiceService> getSpiceServiceClass() {
        return com.valbetec.service.AppService.class;
    }

    public static Class getPlayFlowActivityClass() {
        return com.valbetec.activities.PlayFlowActivity.class;
    }

    public static Class getAgreementActivityClass() {
        return com.valbetec.activities.AgreementActivity.class;
    }

    /**
     * CaptureActivity.createNewInstance builds its intent with this class, so the intent targets
     * the class returned here and not the abstract core CaptureActivity.
     */
    public static Class getCaptureActivityClass() {
        return com.valbetec.activities.CaptureActivity.class;
    }

    public static Class getInputActivityClass() {
        return com.valbetec.activities.InputActivity.class;
    }

    public static Class getTokenActivityClass() {
        return com.valbetec.activities.TokenActivity.class;
    }

    public static Class getEditProfileActivityClass() {
        return com.valbetec.activities.EditProfileActivity.class;
    }

    public static Class getPushActivityClass() {
        return com.valbetec.activities.PushActivity.class;
    }

    public static Class getContactsActivityClass() {
        return com.valbetec.activities.ContactsActivity.class;
    }

    /**
     * The only method here that returns a class from the core package itself.
     */
    public static Class<? extends Fragment> getViewProfileFragmentClass() {
        return ProfileFragment.class;
    }
}
