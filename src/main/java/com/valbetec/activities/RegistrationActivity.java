/*
 * Drives sign-up as a sequence of fragments in one container: verification, then the private
 * profile form, then a congratulation screen, then the main screen. Fragment callbacks arrive here
 * through the listener interfaces and decide the next step. Profile data is kept in mUserInfo and
 * sent to the server.
 */
package com.valbetec.activities;

import android.os.Bundle;

import com.valbetec.R;
import com.valbetec.fragments.registration.OkFragment;
import com.valbetec.fragments.registration.VerificationFragment;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.activities.BaseRegistrationActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.database.GetCountryRequest;
import com.mitevex.humanetcore.api.requests.user.AuthRequest;
import com.mitevex.humanetcore.api.requests.user.EditUserInfoRequest;
import com.mitevex.humanetcore.api.response.user.AuthResponse;
import com.mitevex.humanetcore.fragments.profile.BaseProfileFragment;
import com.mitevex.humanetcore.fragments.profile.ProfilePrivateInfoFragment;
import com.mitevex.humanetcore.fragments.registration.BaseVerificationFragment;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.utils.PrefHelper;

public class RegistrationActivity extends BaseRegistrationActivity implements OkFragment.OnCongratulationListener, BaseVerificationFragment.OnVerifyListener, BaseProfileFragment.OnProfileFillListener, ProfilePrivateInfoFragment.OnFillMainProfileListener, BaseVerificationFragment.VerificationContainer {

    /**
     * Handed to fragments through getUserInfo; null when the activity opens straight into the
     * profile form, and a new empty object otherwise.
     */
    private UserInfo mUserInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_fragment_no_toolbar_container);

        // Authenticates first and requests the country list only once that succeeds; the first
        // fragment starts without waiting for either.
        getSpiceManager().execute(new AuthRequest(), new SimpleRequestListener<AuthResponse>() {
            @Override
            public void onRequestSuccess(AuthResponse authResponse) {
                getSpiceManager().execute(new GetCountryRequest(),new SimpleRequestListener());
            }
        });

        // action 6 opens the profile editor instead of verification
        if (getIntent().hasExtra("action") && getIntent().getIntExtra("action", 0) == Constants.ACTION.FILL_PROFILE) {
            startFragment(ProfilePrivateInfoFragment.newInstance(), false);
        } else {
            startFragment(VerificationFragment.newInstance(), false);
            mUserInfo = new UserInfo();
        }
    }

    /**
     * An unapproved verification skips the profile form and goes straight to the main screen.
     */
    @Override
    public void onVerify(boolean isApproved, int verificationLevel) {
        if (isApproved) {
            startFragment(new ProfilePrivateInfoFragment(), true);
        } else {
            openMainActivity();
        }
    }

    /**
     * Any level other than these two leaves the current fragment in place.
     */
    @Override
    public void onCongratulationViewed(int levelDone) {
        if (levelDone == Constants.CongratulationsType.PROFILE_OK) {
            openMainActivity();
        } else if (levelDone == Constants.CongratulationsType.VERIFY_OK) {
            startFragment(new ProfilePrivateInfoFragment(), true);
        }
    }

    /**
     * Marks registration done in preferences, finishes this screen, clears the cached user and
     * opens the main screen.
     */
    public void openMainActivity(){
        PrefHelper.setBooleanPref("registered",true);
        finish();
        AppUser.getInstance().clear();
        MainActivity.startNewInstance(this);
    }

    @Override
    public void onFillProfile(UserInfo userInfo) {

    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Stores the form data, shows the profile congratulation and sends the edit request in
     * parallel; the request's result does not affect navigation.
     */
    @Override
    public void onFillMainProfileInfo(UserInfo info) {
        AnalyticsHelper.trackEvent(this, "Заполнение базовой анкеты");
        mUserInfo = info;
        startFragment(OkFragment.newInstance(Constants.CongratulationsType.PROFILE_OK), true);
        getSpiceManager().execute(new EditUserInfoRequest(EditUserInfoRequest.userInfoToArgsMap(info)), new SimpleRequestListener());
    }

}
