/*
 * Stand-in for the Mixpanel analytics client (com.mixpanel.android.mpmetrics.MixpanelAPI):
 * identities, profile properties and events go to android.util.Log only.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Identities, events and People properties only become android.util.Log lines here, whereas the
 * real Mixpanel client queues them and sends them to Mixpanel's servers.
 */
public class MixpanelAPI {

    private static final String TAG = "Mixpanel";

    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();

    private final String mToken;
    private final People mPeople;
    private String mDistinctId;

    private MixpanelAPI(String token) {
        mToken = token;
        mPeople = new People();
    }

    /**
     * One instance per project token.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        // The context argument is ignored here.
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI(token);
            sInstances.put(token, instance);
        }
        return instance;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
        Log.i(TAG, "identify " + distinctId);
    }

    public People getPeople() {
        return mPeople;
    }

    public void track(String eventName) {
        Log.i(TAG, "track \"" + eventName + "\" distinct_id " + mDistinctId + " token " + mToken);
    }

    /**
     * The People profile of the identified user.
     */
    public class People {

        private String mPeopleDistinctId;

        public void identify(String distinctId) {
            mPeopleDistinctId = distinctId;
            Log.i(TAG, "people identify " + distinctId);
        }

        public void set(String property, Object value) {
            Log.i(TAG, "people " + mPeopleDistinctId + " set " + property + " = " + value);
        }
    }
}
