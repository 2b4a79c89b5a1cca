/*
 * Fetches one user's profile by id and passes it to the profile view.
 */
package com.mitevex.humanetcore.presenters.profile;

import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.GetUserInfoRequest;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.presenters.BaseSpicePresenter;
import com.mitevex.humanetcore.views.profile.ViewProfileView;
import com.octo.android.robospice.SpiceManager;

public class LoadUserProfilePresenter extends BaseSpicePresenter<ViewProfileView> {

    public LoadUserProfilePresenter(SpiceManager spiceManager, ViewProfileView view) {
        super(spiceManager, view);
    }

    /**
     * Runs a user info request for uid on the spice manager; only the success callback is
     * overridden here, and on success the decoded UserInfo goes straight to the view from
     * getView().
     */
    public void load(int uid) {
        getSpiceManager().execute(new GetUserInfoRequest(uid), new SimpleRequestListener<UserInfo>() {
            @Override
            public void onRequestSuccess(UserInfo userInfo) {
                getView().showUser(userInfo);
            }
        });
    }
}
