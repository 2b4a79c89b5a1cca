/*
 * Shows one user's profile as a header (name, location, avatar, rating) above a tab pager whose
 * tabs and pages subclasses supply through getTabNames and the ViewPagerAdapter delegate
 * callbacks. newInstance stores the user id and starting tab as arguments, which onCreate reads
 * back. onCreateView builds the pager and action button, and each onResume shows the toolbar token
 * button and asks LoadUserProfilePresenter to load the user, which reports back through showUser.
 * The UserInfo kept by showUser is what the action button, token button and questionnaire page all
 * read. The action button opens profile editing for the current user, or toggles following for
 * anyone else.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.EditProfileActivity;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.FollowUnfollowUserRequest;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.presenters.profile.LoadUserProfilePresenter;
import com.mitevex.humanetcore.views.adapters.ViewPagerAdapter;
import com.mitevex.humanetcore.views.profile.ViewProfileView;
import com.mitevex.humanetcore.views.widgets.profile.QuestionnaireView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewProfileFragment extends BaseTitledFragment implements View.OnClickListener,
        ViewPagerAdapter.ViewPagerAdapterDelegator, ViewProfileView {

    /**
     * Index of the tab selected when the view is built; 0 keeps the pager's first tab.
     */
    private int mDefTab = 0;
    private int mUserId;
    /**
     * Null until the profile loads, except on the current user's own profile, where onCreateView
     * takes the cached info from AppUser at once.
     */
    private UserInfo mUserInfo;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Built lazily by getQuestionnaireView when the pager first asks for that page; showUser
     * refills it only once it exists.
     */
    private QuestionnaireView mQuestionnaireView;
    private LoadUserProfilePresenter mLoadUserProfilePresenter;
    private ImageButton mActionButton;

    public static Fragment newInstance(int userId) {
        return newInstance(userId, 0);
    }

    /**
     * Instantiates whatever class NavigationManager names through its public no-argument
     * constructor, so every concrete subclass needs one; any reflection failure is rethrown
     * unchecked. The "userId" and "def_tab" keys must match those read in onCreate.
     */
    public static Fragment newInstance(int userId, int defTab) {
        try {
            Class<? extends Fragment> fragmentClass = NavigationManager.getViewProfileFragmentClass();
            Fragment frag = fragmentClass.getConstructor().newInstance();
            Bundle args = new Bundle();
            args.putInt("userId", userId);
            args.putInt("def_tab", defTab);
            frag.setArguments(args);
            return frag;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * String resource ids, one per tab; their count is the page count and each is resolved for its
     * tab title.
     */
    public abstract @NonNull
    int[] getTabNames();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getInt("userId");
            if (getArguments().containsKey("def_tab")) {
                mDefTab = getArguments().getInt("def_tab");
            }
        }
        // A restored state takes precedence over the tab given in the arguments.
        if (savedInstanceState != null) {
            mDefTab = savedInstanceState.getInt("def_tab");
        }
    }

    @Override
    public final String getTitle() {
        return getString(R.string.search_tab_profile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_profile, container, false);
        // The presenter gets this fragment as its view, so loaded data arrives in showUser.
        mLoadUserProfilePresenter = new LoadUserProfilePresenter(getSpiceManager(), this);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter calls back into getPagesCount, getPageTitle and the subclass's getPageAt.
        mViewPager.setAdapter(new ViewPagerAdapter(this));

        mTabLayout = (TabLayout) view.findViewById(R.id.tabhost);
        mTabLayout.setupWithViewPager(mViewPager);

        mActionButton = (ImageButton) view.findViewById(R.id.action);
        mActionButton.setOnClickListener(this);
        // On one's own profile the cached user is used right away, so the action button can open
        // editing before any load finishes.
        if (mUserId == AppUser.getInstance().getUid()) {
            mUserInfo = AppUser.getInstance().get();
        } else {    // доступно для других, а не меня
            mActionButton.setImageResource(R.drawable.friend_button);
        }
        // Selecting a tab after setupWithViewPager also moves the pager to it.
        if (mDefTab != 0) {
            mTabLayout.getTabAt(mDefTab).select();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token button belongs to the activity toolbar, so it is bound on each resume and
        // released in onPause; the profile is reloaded on every resume so changes made elsewhere,
        // such as in editing, appear on return.
        showTokenButton();
        mLoadUserProfilePresenter.load(mUserId);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideTokenButton();
    }

    /**
     * Requires the host activity to be a BaseActivity. The icon tells the two cases onClick
     * handles apart: the token icon on one's own profile, the phone icon on anyone else's.
     */
    protected void showTokenButton() {
        ImageButton button = (ImageButton) ((BaseActivity) getActivity()).getToolbar().findViewById(R.id.token);
        button.setVisibility(View.VISIBLE);
        button.setTag(mUserId);
        button.setOnClickListener(this);
        if (mUserId == AppUser.getInstance().getUid()) {
            button.setImageResource(R.drawable.ic_token);
        } else {
            button.setImageResource(R.drawable.ic_phone);
        }
    }

    @Override
    public void showUser(UserInfo userInfo) {
        View wrapperView = getView();
        // A load result can arrive after the view is destroyed or the fragment detached; it is
        // dropped then rather than touching missing views.
        if (wrapperView == null || !isAdded() || userInfo == null) {
            return;
        }
        mUserInfo = userInfo;
        TextView tvUserName = (TextView) wrapperView.findViewById(R.id.first_name);
        tvUserName.setText(userInfo.getFName() + " " + userInfo.getLName());
        TextView location = (TextView) wrapperView.findViewById(R.id.location);
        // Only non-empty parts are joined with ", ", so a profile with city "Paris" and no country
        // or language shows just "Paris".
        List<String> locationsStrings = new ArrayList<>(3);
        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            locationsStrings.add(userInfo.getCountry());
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            locationsStrings.add(userInfo.getCity());
        }
        if (userInfo.getLanguage() != null) {
            locationsStrings.add(userInfo.getLanguage().getTitle());
        }

        location.setText(TextUtils.join(", ", locationsStrings));

        if (userInfo.getAvatarSmall() != null) {
            ImageView imageView = (ImageView) wrapperView.findViewById(R.id.avatar);
            ImageLoader.getInstance().displayImage(userInfo.getAvatarSmall(), imageView);
        }

        TextView userRating = (TextView) wrapperView.findViewById(R.id.user_rating);
        userRating.setText(BalanceUtil.balanceToString(userInfo.getRating()));
        if (!mUserInfo.isMe()) {
            mActionButton.setImageResource(R.drawable.friend_button);
            // Relationship 1 shows the button as selected, any other not; onActionButtonClick
            // toggles between 1 and 0.
            mActionButton.setSelected(mUserInfo.getRelationship() == 1);
        }
        if (mQuestionnaireView != null) {
            mQuestionnaireView.fillQuestionnaireInfo(userInfo);
        }

    }

    /**
     * Fills the new view from any user info loaded earlier, so a page created after the load still
     * shows data.
     */
    public @NonNull
    QuestionnaireView getQuestionnaireView() {
        if (mQuestionnaireView == null) {
            mQuestionnaireView = new QuestionnaireView(getActivity());

            if (mUserInfo != null) {
                mQuestionnaireView.fillQuestionnaireInfo(mUserInfo);
            }
        }
        return mQuestionnaireView;
    }

    protected void hideTokenButton() {
        // Clearing the listener keeps the shared toolbar button from calling this fragment while
        // it is paused.
        View token = ((BaseActivity) getActivity()).getToolbar().findViewById(R.id.token);
        token.setVisibility(View.GONE);
        token.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                onActionButtonClick();
                break;
            case R.id.token:
                // On one's own profile this opens the token screen; on another's it dials only
                // after the profile has loaded. Every non-digit is stripped before adding "+", so
                // "+7 (912) 345-67-89" becomes "tel:+79123456789"; ACTION_DIAL opens the dialer
                // without placing the call.
                if (AppUser.getInstance().getUid() == mUserId) {
                    startActivity(new Intent(getActivity(), NavigationManager.getTokenActivityClass()));
                } else if (mUserInfo != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String phone = "+" + mUserInfo.getPhone().replaceAll("\\D+", "");
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Ignored until user info exists. Following is flipped locally and the button updated before
     * the request is sent, and the request carries the new state, true when following.
     */
    private void onActionButtonClick() {
        if (mUserInfo == null) {
            return;
        }
        if (mUserInfo.isMe()) {
            EditProfileActivity.startNewInstance(getActivity(), mTabLayout.getSelectedTabPosition());
        } else {
            mUserInfo.setRelationship(mUserInfo.getRelationship() == 1 ? 0 : 1);
            mActionButton.setSelected(mUserInfo.getRelationship() == 1);
            getSpiceManager().execute(new FollowUnfollowUserRequest(mUserInfo.getId(), mUserInfo.getRelationship() == 1),
                    new SimpleRequestListener());
        }
    }

    @Override
    public int getPagesCount() {
        return getTabNames().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getContext().getString(getTabNames()[position]);
    }

    public @Nullable
    UserInfo getUserInfo() {
        return mUserInfo;
    }

    public int getUserId() {
        return mUserId;
    }

}
