/*
 * Base for the side-menu fragment inside the activity's drawer. On resume it shows the cached user
 * at once, then reloads the user from the server and logs out if the reply has no first name or
 * the server answers 401. It wires the drawer toggle so that the content frame slides with the
 * drawer. It also locks the drawer whenever the fragment back stack is not empty. The selected
 * menu item is tracked and restored across recreation. Subclasses supply the activity to open
 * after logout, and the host activity must implement both OnNavigateListener and
 * OnViewProfileListener.
 */
package com.mitevex.humanetcore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.GetUserInfoRequest;
import com.mitevex.humanetcore.api.requests.user.LogoutRequest;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.interfaces.OnNavigateListener;
import com.mitevex.humanetcore.jobs.ClearDatabaseJob;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseMenuFragment extends Fragment implements View.OnClickListener {
    private static final String LAST_SELECTED_MENU_ITEM = "last_selected_item";
    protected DrawerLayout mDrawerLayout;
    protected DrawerLayout.DrawerListener mDrawerToggle;
    protected View mFragmentContainerView;
    protected RelativeLayout mContentFrame;
    /**
     * Last x offset given to the content frame by the pre-Honeycomb animation path, used as the
     * start of the next animation.
     */
    protected float lastTranslate = 0.0f;
    protected TextView mBalanceTextView;
    protected OnNavigateListener mOnNavigateListener;
    protected OnViewProfileListener mOnViewProfileListener;
    /**
     * Integer.MIN_VALUE is the marker for "no item selected".
     */
    private int mSelectedItemId = Integer.MIN_VALUE;

    /**
     * Created on first use by getSpiceManager and set back to null in onStop, so the first request
     * after a restart builds and starts a new manager.
     */
    protected SpiceManager mSpiceManager = null;

    public BaseMenuFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached user data is shown first so the header is filled while the fresh request is
        // running.
        if (AppUser.getInstance().get() != null) {
            fillUserInfo(AppUser.getInstance().get());
        }
        loadUserInfo();
    }

    public SpiceManager getSpiceManager() {
        if (mSpiceManager == null) {
            mSpiceManager = new SpiceManager(NavigationManager.getSpiceServiceClass());
            mSpiceManager.start(getActivity());
        }
        return mSpiceManager;
    }

    @Override
    public void onStop() {
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
            mSpiceManager = null;
        }
        super.onStop();
    }

    private void loadUserInfo() {
        getSpiceManager().execute(new GetUserInfoRequest(), new SimpleRequestListener<UserInfo>() {
            @Override
            public void onRequestSuccess(UserInfo parsedResponse) {
                // A missing reply or an empty first name is treated as an invalid session and ends
                // in logout.
                if (parsedResponse == null || TextUtils.isEmpty(parsedResponse.getFName())) {
                    logout();
                } else {
                    AppUser.getInstance().set(parsedResponse);
                    fillUserInfo(AppUser.getInstance().get());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Only an HTTP 401 response logs the user out. Failures without a response, or
                // with any other status, leave the session and the shown data unchanged.
                RetrofitError error = (RetrofitError) spiceException.getCause();
                if (error != null) {
                    Response response = error.getResponse();
                    if (response != null && response.getStatus() == 401) {
                        logout();
                    }
                }
            }
        });
    }

    /**
     * Does nothing until the fragment has a view or when no user is given. It can run before the
     * first load completes, using cached data, and again after it.
     */
    protected void fillUserInfo(UserInfo userInfo) {
        View view = getView();
        if (view != null && userInfo != null) {
            view.findViewById(R.id.avatar).setOnClickListener(this);

            TextView nameTextView = (TextView) view.findViewById(R.id.first_name);
            // The name shows as "First Last" and the location as "Country, City". Both the avatar
            // and the name send clicks to this fragment's onClick.
            nameTextView.setText(userInfo.getFName() + " " + userInfo.getLName());
            nameTextView.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.location)).setText(userInfo.getCountry() + ", " + userInfo.getCity());

            if (userInfo.getAvatarSmall() != null) {
                ImageLoader.getInstance().displayImage(userInfo.getAvatarSmall(), (ImageView) view.findViewById(R.id.avatar));
            }
            if (mBalanceTextView != null) {
                // The balance comes from the user currently held by AppUser, not from the userInfo
                // argument. It is shown only when a subclass has set mBalanceTextView.
                mBalanceTextView.setText(BalanceUtil.balanceToString(AppUser.getInstance().get().getRating()));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnNavigateListener = (OnNavigateListener) activity;
        mOnViewProfileListener = (OnViewProfileListener) activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids are looked up in the activity's layout, so every host activity must contain a
        // menu_fragment, a content frame and a drawer_layout.
        setUp(R.id.menu_fragment, R.id.content, R.id.drawer_layout);
    }

    public void setUp(int fragmentId, int frameId, int drawerLayout) {
        // The views belong to the activity's layout, not to this fragment, so they are found
        // through getActivity.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mContentFrame = (RelativeLayout) getActivity().findViewById(frameId);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(drawerLayout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The toggle must exist before initDrawer runs, because initDrawer installs it as the
        // drawer listener and syncs it.
        mDrawerToggle = createDrowerToogle();

        initDrawer();
    }

    protected DrawerLayout.DrawerListener createDrowerToogle() {
        return new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The content moves by the visible part of the drawer. For example, a 300 px
                // drawer at slideOffset 0.5 shifts the content 150 px right.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                // From Honeycomb on, setTranslationX moves the view itself. Older versions use a
                // zero-length TranslateAnimation with fillAfter, starting from lastTranslate so
                // that the frame stays at the new offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mContentFrame.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    mContentFrame.startAnimation(anim);

                    // Saved so the next slide animates from where this one ended.
                    lastTranslate = moveFactor;
                }
            }
        };
    }

    protected void initDrawer() {
        // syncState is posted so that it runs after the drawer layout has been laid out and the
        // toggle icon can match the open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mDrawerToggle instanceof ActionBarDrawerToggle) {
                    ((ActionBarDrawerToggle) mDrawerToggle).syncState();
                }
            }
        });
        // Installs the toggle as the drawer's listener, so the drawer's slide events reach
        // onDrawerSlide above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener is registered on the activity's fragment manager, so it also fires
                // while this menu is hidden. Those changes are ignored.
                if (!isVisible()) {
                    return;
                }
                // With an empty back stack the drawer is unlocked and the menu indicator is shown.
                // With one or more entries the drawer is locked closed and the indicator is
                // hidden.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mDrawerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDrawerToggle instanceof ActionBarDrawerToggle) {
                                ((ActionBarDrawerToggle) mDrawerToggle).syncState();
                            }
                        }
                    });
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    if (mDrawerToggle instanceof ActionBarDrawerToggle) {
                        ((ActionBarDrawerToggle) mDrawerToggle).setDrawerIndicatorEnabled(true);
                    }

                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    if (mDrawerToggle instanceof ActionBarDrawerToggle) {
                        ((ActionBarDrawerToggle) mDrawerToggle).setDrawerIndicatorEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Returns the activity class that logout starts after clearing local data.
     */
    protected abstract Class newSplashActivityInstance();

    /**
     * Pending requests are cancelled first so that no earlier listener, such as the user-info
     * load, fires during logout. The logout call is then sent, and the local database,
     * preferences, cached user and image disk cache are cleared. Finally the splash activity is
     * started on a cleared task and this activity finishes.
     */
    protected void logout() {
        getSpiceManager().cancelAllRequests();
        getSpiceManager().execute(new LogoutRequest(), new SimpleRequestListener());
        new ClearDatabaseJob().start();
        PrefHelper.clear();
        AppUser.getInstance().clear();
        ImageLoader.getInstance().clearDiskCache();

        Intent i = new Intent(getActivity(), newSplashActivityInstance());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle icon can adjust to the new configuration.
        if (mDrawerToggle instanceof ActionBarDrawerToggle) {
            ((ActionBarDrawerToggle) mDrawerToggle).onConfigurationChanged(newConfig);
        }

    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has run, because the drawer layout is still null then.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void toggle() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Ignored while the fragment is not added to an activity.
     */
    public void selectMenuItem(int id) {
        if (isAdded()) {
            selectMenuItem(getView(), id);
        }
    }

    /**
     * Clears the old item's selected state and sets it on the new one. For example, selecting A
     * and then B deselects A and selects B. Passing the same id again does nothing, and passing
     * Integer.MIN_VALUE only clears the selection.
     */
    private void selectMenuItem(View view, int id) {
        if (id == mSelectedItemId) {
            return;
        }

        if (mSelectedItemId != Integer.MIN_VALUE) {
            (view.findViewById(mSelectedItemId)).setSelected(false);
        }

        mSelectedItemId = id;

        if (id != Integer.MIN_VALUE) {
            (view.findViewById(mSelectedItemId)).setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selected id is saved so that onViewStateRestored can select it again.
        outState.putInt(LAST_SELECTED_MENU_ITEM, mSelectedItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the field is back to Integer.MIN_VALUE, so the saved id gets
            // selected. If nothing was selected, the saved value equals the field and the call
            // returns early.
            selectMenuItem(getView(), savedInstanceState.getInt(LAST_SELECTED_MENU_ITEM));
        }
    }
}
