/*
 * Process-wide holder of the signed-in user, kept as JSON in the "app_user" preference and cached
 * as a parsed object. get parses the preference once and reuses the cache until set or clear
 * replaces it. The class to parse into comes from App.getUserClass, so App.onCreate must run
 * before the first getInstance.
 */
package com.mitevex.humanetcore;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.utils.GsonHelper;
import com.mitevex.humanetcore.utils.PrefHelper;

public final class AppUser<T extends UserInfo> {

    private static volatile AppUser sInstance = null;
    private Class<T> mUserClass;
    private T mUserInfoCached;

    public static synchronized AppUser getInstance() {
        if (sInstance == null) {
            sInstance = new AppUser();
            sInstance.mUserClass = App.getInstance().getUserClass();
        }
        return sInstance;
    }

    /**
     * Stores the raw JSON only when it is non-empty, then drops the cache and re-parses, so an
     * empty argument reloads whatever was stored before.
     */
    public synchronized void set(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            PrefHelper.setStringPref("app_user", arg);
        }

        mUserInfoCached = null;
        mUserInfoCached = get();
    }

    /**
     * Saves the user as JSON and caches it. A null argument leaves the preference untouched but
     * clears the cache, so the next get re-reads the stored user.
     */
    public synchronized void set(T u) {
        if (u != null) {
            PrefHelper.setStringPref("app_user", GsonHelper.getGson().toJson(u));
            if (!App.DEBUG) {
                Crashlytics.getInstance().core.setUserIdentifier(String.valueOf(u.getId()));
                if (u.getFName() != null) {
                    Crashlytics.getInstance().core.setUserName(String.valueOf(u.getFName()));
                }
            }
            AnalyticsHelper.identifyUser(u);
        }
        mUserInfoCached = u;

    }

    public Language getLanguage() {
        T u = get();
        if (u == null) {
            return Language.getSystem();
        }
        return u.getLanguage();
    }

    public synchronized T get() {
        if (mUserInfoCached == null) {
            String userData = PrefHelper.getStringPref("app_user");
            if (userData != null) {
                mUserInfoCached = GsonHelper.getGson().fromJson(userData, mUserClass);
            }
        }
        return mUserInfoCached;
    }

    public synchronized void clear() {
        mUserInfoCached = null;
        PrefHelper.setStringPref("app_user", null);
    }

    /**
     * Returns 0 when no user is stored.
     */
    public int getUid() {
        T u = get();
        return u != null ? u.getId() : 0;
    }
}
