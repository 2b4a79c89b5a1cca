package com.mitevex.humanetcore.fragments.profile;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.model.UserInfo;

/**
 * A page of the profile form. The host activity must implement OnProfileFillListener, or the cast
 * in onAttach throws ClassCastException.
 */
public abstract class BaseProfileFragment extends Fragment {

    protected OnProfileFillListener mOnProfileFillListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnProfileFillListener = (OnProfileFillListener) activity;
    }

    public interface OnProfileFillListener {
        void onFillProfile(UserInfo userInfo);

        /**
         * The user the pages edit; may be null when the host has none yet.
         */
        UserInfo getUserInfo();
    }
}
