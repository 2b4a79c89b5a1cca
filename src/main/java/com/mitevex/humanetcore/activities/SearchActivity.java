package com.mitevex.humanetcore.activities;

import android.os.Bundle;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseVideoManageActivity;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.fragments.SearchFragment;
import com.mitevex.humanetcore.fragments.SearchResultFragment;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.utils.ToolbarHelper;

/**
 * User search: the filters screen, then the results above it on the back stack. A found user's
 * profile opens here too, and its videos call back into this activity.
 */
public abstract class SearchActivity extends BaseVideoManageActivity implements OnViewProfileListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        toolbar = ToolbarHelper.createToolbar(this);
        setActionBarOfflineMode(NetworkUtil.isOfflineMode());

        if (savedInstanceState == null) {
            startFragment(new SearchFragment(), false);
        }
    }

    /**
     * Back returns to the filters.
     */
    public void openSearchResult() {
        startFragment(new SearchResultFragment(), true);
    }

    @Override
    public void onViewProfile(int userId) {
        openUserProfile(userId);
    }
}
