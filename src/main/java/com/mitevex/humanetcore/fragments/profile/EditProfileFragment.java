/*
 * Hosts the two profile editing tabs: the questionnaire pickers first, then the private info form.
 * The private info fragment is created in edit mode and handed to the hosting EditProfileActivity,
 * which must therefore be that activity type.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.EditProfileActivity;
import com.mitevex.humanetcore.fragments.base.BaseFragmentTabHostingFragment;

@SuppressLint("ValidFragment")
public class EditProfileFragment extends BaseFragmentTabHostingFragment {

    @Override
    protected String[] getTabNames() {
        return new String[]{
                getString(R.string.profile_view_tab_questionnaire),
                getString(R.string.profile_view_tab_info),
        };
    }

    /**
     * Positions must follow the order of getTabNames; any other position throws. A new fragment is
     * created on every call, and the activity's reference is replaced with the newest private info
     * fragment each time.
     */
    @Override
    protected Fragment getFragmentForTabPosition(int position) {
        switch (position) {
            case 0: {
                return ProfileInterestsFragment.newInstance();
            }
            case 1: {
                final ProfilePrivateInfoFragment profilePrivateInfoFragment = ProfilePrivateInfoFragment.newInstance(true);
                ((EditProfileActivity) getActivity()).setProfilePrivateInfoFragment(profilePrivateInfoFragment);
                return profilePrivateInfoFragment;
            }
            default: {
                throw new RuntimeException("unknown position: " + position);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_edit);
    }

}
