package com.mitevex.humanetcore.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.events.ShowProgressDialogEvent;
import com.mitevex.humanetcore.interfaces.SpiceContext;
import com.mitevex.humanetcore.views.dialogs.ProgressDialog;
import com.octo.android.robospice.SpiceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every activity: its own SpiceManager (started in onCreate, stopped in onDestroy), the
 * fragment container R.id.container, the toolbar, and the progress dialog that
 * ShowProgressDialogEvent shows and hides.
 */
public abstract class BaseActivity extends AppCompatActivity implements SpiceContext {

    protected Toolbar toolbar;
    private SpiceManager mSpiceManager;
    private ProgressDialog mProgressDialog;

    /**
     * Subscribes for the activity, so that subclasses may register themselves on EventBus too.
     */
    private final ProgressSubscriber mProgressSubscriber = new ProgressSubscriber();

    /**
     * Public, so that EventBus may call it by reflection.
     */
    public class ProgressSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ShowProgressDialogEvent event) {
            if (event.isShow()) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                }
                mProgressDialog.show();
            } else if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSpiceManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(mProgressSubscriber);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(mProgressSubscriber);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public SpiceManager getSpiceManager() {
        if (mSpiceManager == null) {
            mSpiceManager = new SpiceManager(NavigationManager.getSpiceServiceClass());
            mSpiceManager.start(this);
        }
        return mSpiceManager;
    }

    /**
     * Replaces the fragment in R.id.container; with addToBackStack, back returns to the previous
     * one.
     */
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Marks the action bar while there is no connection.
     */
    public void setActionBarOfflineMode(boolean offline) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(offline ? getString(R.string.offline_mode) : null);
        }
    }
}
