/*
 * Hosts a drawer menu fragment beside the content container and keeps the action bar title and the
 * highlighted menu item in step with whichever fragment is on top. Every screen change, whether
 * from startFragment, a back stack change or a resume, ends in onScreenChanged, which reads the
 * fragment now in the container. Menu clicks arrive through onNavigateByViewId and go to the
 * subclass's navigate; profile requests go to openUserProfile. The home button and the back key
 * close an open drawer before they pop or toggle anything.
 */
package com.mitevex.humanetcore.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseVideoManageActivity;
import com.mitevex.humanetcore.events.IMenuBindActivity;
import com.mitevex.humanetcore.events.IMenuBindFragment;
import com.mitevex.humanetcore.events.INavigatableActivity;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.fragments.BaseMenuFragment;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.interfaces.OnNavigateListener;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.utils.ToolbarHelper;

/**
 * The main screen: a drawer menu beside the content container. The subclass supplies the menu
 * fragment, the first screen and what each menu id opens.
 */
public abstract class BaseMainActivity extends BaseVideoManageActivity implements OnNavigateListener,
        OnViewProfileListener, INavigatableActivity, IMenuBindActivity {

    private BaseMenuFragment mMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = ToolbarHelper.createToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarOfflineMode(NetworkUtil.isOfflineMode());

        // Only on a fresh start: after recreation the fragment manager restores the menu and
        // content, so the menu is looked up and not added twice.
        if (savedInstanceState == null) {
            mMenuFragment = createMenuFragment();
            // commitNow gives the menu its view at once, so the onScreenChanged that startFragment
            // triggers can already select a menu item.
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment, mMenuFragment).commitNow();
            startFragment(createStartFragment(), false);
        } else {
            mMenuFragment = (BaseMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        }
        // Back presses and pops change the top fragment without going through startFragment, so
        // they refresh the title and selection here.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onScreenChanged();
            }
        });
    }

    protected abstract BaseMenuFragment createMenuFragment();

    protected abstract Fragment createStartFragment();

    /**
     * Opens the screen of a menu item; a root screen replaces the back stack.
     */
    @Override
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        // Closes the drawer first so the new screen is not hidden behind it.
        if (mMenuFragment != null && mMenuFragment.isDrawerOpen()) {
            mMenuFragment.toggle();
        }
        super.startFragment(fragment, addToBackStack);
        // Runs the transaction now, so onScreenChanged sees the new fragment in the container and
        // not the old one.
        getSupportFragmentManager().executePendingTransactions();
        onScreenChanged();
    }

    /**
     * Root screens opened from the menu clear what was opened above them.
     */
    protected void startRootFragment(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so the stack is
        // empty before the new screen replaces the root.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        startFragment(fragment, false);
    }

    private void onScreenChanged() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        String title = current instanceof BaseTitledFragment ? ((BaseTitledFragment) current).getTitle() : null;
        // Falls back to the app name when the fragment is not a BaseTitledFragment or its title is
        // empty.
        getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        if (current instanceof IMenuBindFragment) {
            selectMenuItem(((IMenuBindFragment) current).getSelectedMenuItem());
        }
    }

    @Override
    public void onNavigateByViewId(int viewId) {
        navigate(viewId);
    }

    protected abstract void navigate(int viewId);

    @Override
    public void onViewProfile(int userId) {
        openUserProfile(userId);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshes after a resume, since the menu's view now exists and fragments may have
        // changed while paused.
        onScreenChanged();
    }

    /**
     * Takes effect once the menu has its view.
     */
    @Override
    public void selectMenuItem(int itemId) {
        if (mMenuFragment != null && mMenuFragment.getView() != null) {
            mMenuFragment.selectMenuItem(itemId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With screens stacked the Up button goes back; on a root screen it opens or closes
            // the drawer. It returns true in both cases, so the item counts as handled.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            } else if (mMenuFragment != null) {
                mMenuFragment.toggle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer and goes nowhere else that time.
        if (mMenuFragment != null && mMenuFragment.isDrawerOpen()) {
            mMenuFragment.toggle();
        } else {
            super.onBackPressed();
        }
    }
}
