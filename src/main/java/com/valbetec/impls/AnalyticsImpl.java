/*
 * Analytics adapter that forwards init, user identification and event tracking to a static
 * Mixpanel helper holding one shared MixpanelAPI instance. The helper sets that instance in init.
 * If a call arrives before init, it creates the instance lazily from App.getInstance().
 */
package com.valbetec.impls;

import android.content.Context;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class AnalyticsImpl implements AnalyticsHelper.Analytics {


    @Override
    public void init(Context context) {
        AnalyticsImpl.Mixpanel.init(context);
    }

    @Override
    public void identifyUser(UserInfo userInfo) {
        AnalyticsImpl.Mixpanel.identifyUser(userInfo);
    }

    @Override
    public void trackEvent(Context context, String name) {
        // The context argument is not passed on; tracking goes through the shared instance.
        AnalyticsImpl.Mixpanel.trackEvent(name);
    }

    public static class Mixpanel {

        static MixpanelAPI mMixpanel;

        static final String TOKEN = "YOUR_MIXPANEL_TOKEN";

        public static void init(Context context) {
            mMixpanel = MixpanelAPI.getInstance(context, TOKEN);
        }

        public static void identifyUser(UserInfo userInfo) {
            // Both the event identity and the people profile are keyed by the user id as a string,
            // so events and profile properties line up.
            MixpanelAPI mixpanel = getInstance();
            // Identify user by ID
            mixpanel.identify(String.valueOf(userInfo.getId()));
            mixpanel.getPeople().identify(String.valueOf(userInfo.getId()));

            mixpanel.getPeople().set("$first_name", userInfo.getFName());
            mixpanel.getPeople().set("$last_name", userInfo.getLName());
            mixpanel.getPeople().set("App ID", Integer.valueOf(userInfo.getId()));

        }

        /**
         * Synchronized so that concurrent first calls do not both run init.
         */
        private static synchronized MixpanelAPI getInstance() {
            if (mMixpanel == null) {
                init(App.getInstance());
            }
            return mMixpanel;
        }

        public static void trackEvent(String name) {
            MixpanelAPI mixpanel = getInstance();
            mixpanel.track(name);
        }

    }

}
