package com.mitevex.humanetcore.activities;

import android.os.Bundle;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.fragments.profile.TokenFragment;
import com.mitevex.humanetcore.utils.ToolbarHelper;

/**
 * Shows how many invite tokens are left and leads on to sending one to a contact.
 */
public abstract class TokenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        toolbar = ToolbarHelper.createToolbar(this);

        if (savedInstanceState == null) {
            startFragment(new TokenFragment(), false);
        }
    }
}
