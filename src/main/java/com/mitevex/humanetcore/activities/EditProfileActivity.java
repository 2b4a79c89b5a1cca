/*
 * Profile editing screen: it reads the current user from AppUser once in onCreate, shows
 * EditProfileFragment first, and saves edits through saveProfile. Both fill callbacks end in
 * saveProfile, which stores the user in AppUser, posts an event to show a progress dialog, sends
 * an edit request and goes back on success. Activity results are passed on to the private-info
 * fragment once one has been set.
 */
package com.mitevex.humanetcore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimplePendingRequestListener;
import com.mitevex.humanetcore.api.requests.user.EditUserInfoRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.events.ShowProgressDialogEvent;
import com.mitevex.humanetcore.fragments.profile.BaseProfileFragment;
import com.mitevex.humanetcore.fragments.profile.EditProfileFragment;
import com.mitevex.humanetcore.fragments.profile.ProfilePrivateInfoFragment;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.utils.ToolbarHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class EditProfileActivity extends BaseActivity implements BaseProfileFragment.OnProfileFillListener, ProfilePrivateInfoFragment.OnFillMainProfileListener {

    private UserInfo mUser;
    private Fragment mProfilePrivateInfoFragment;

    /**
     * The tab index travels under the "tab_to_open" extra; FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing instance in the task and removes the activities above it. The overload without an
     * index opens tab 0.
     */
    public static void startNewInstance(Context context, int tabIndexToOpen) {
        Intent intent = new Intent(context, NavigationManager.getEditProfileActivityClass());
        intent.putExtra("tab_to_open", tabIndexToOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        );
        context.startActivity(intent);
    }

    public static void startNewInstance(Context context) {
        startNewInstance(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_fragment_container);
        // This one object is what getUserInfo hands to fragments and what onFillProfile later
        // saves.
        mUser = AppUser.getInstance().get();

        toolbar = ToolbarHelper.createToolbar(this);
        // Offline mode for the action bar is taken from the network state once, at creation.
        setActionBarOfflineMode(NetworkUtil.isOfflineMode());

        launchStartFragment();
    }

    /**
     * Protected, so a subclass can show a different first fragment; false is passed through to
     * startFragment.
     */
    protected void launchStartFragment() {
        EditProfileFragment fragment = new EditProfileFragment();
        startFragment(fragment, false);
    }

    @Override
    public void onFillProfile(UserInfo user) {
        // Saves mUser, the object handed out by getUserInfo(), not the argument. Edits must therefore
        // be made on that shared instance to be sent.
        saveProfile(mUser);
    }

    @Override
    public UserInfo getUserInfo() {
        return mUser;
    }

    /**
     * The stored user is replaced before the request is sent, so it keeps the edits even if the
     * request fails.
     */
    public void saveProfile(final UserInfo userInfo) {
        AppUser.getInstance().set(userInfo);
        EventBus.getDefault().post(new ShowProgressDialogEvent(true));
        //noinspection unchecked
        getSpiceManager().execute(new EditUserInfoRequest(EditUserInfoRequest.userInfoToArgsMap(userInfo)),
                new SimplePendingRequestListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse baseResponse) {
                        // Going back closes the edit screen, or pops the current fragment first if
                        // there is one on the back stack.
                        onBackPressed();
                    }
                });
    }

    /**
     * Only the fragment set here receives forwarded activity results; until it is set they stop at
     * this activity.
     */
    public void setProfilePrivateInfoFragment(Fragment profilePrivateInfoFragment) {
        mProfilePrivateInfoFragment = profilePrivateInfoFragment;
    }

    @Override
    public void onFillMainProfileInfo(UserInfo user) {
        saveProfile(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mProfilePrivateInfoFragment != null) {
            // The support library stores a fragment index in the upper 16 bits of request codes
            // started from fragments; masking with 0x0000ffff keeps the fragment's own code, so
            // 0x00010003 becomes 3.
            mProfilePrivateInfoFragment.onActivityResult(requestCode & 0x0000ffff, resultCode, data);
        }
    }
}
