/*
 * Builds the drawer view and routes its clicks. Taps on the avatar or name open the signed-in
 * user's profile. Any other registered id goes to the navigate listener, which
 * MainActivity.navigate resolves. The balance text view is kept in the base class's field.
 */
package com.valbetec.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.fragments.BaseMenuFragment;
import com.valbetec.R;
import com.valbetec.activities.SplashActivity;

/**
 * The drawer: the user's header (opens the own profile) and one item per top-level screen.
 */
public class MenuFragment extends BaseMenuFragment {

    /**
     * Each id must exist in fragment_menu, or findViewById returns null and setOnClickListener
     * throws. Each id also needs a branch in MainActivity.navigate, or the tap does nothing.
     */
    private static final int[] ITEMS = {R.id.menu_flow, R.id.balance, R.id.do_it, R.id.menu_vote,
            R.id.menu_feedback, R.id.menu_info, R.id.menu_search};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mBalanceTextView = (TextView) view.findViewById(R.id.balance_value);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.avatar).setOnClickListener(this);
        view.findViewById(R.id.first_name).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatar || id == R.id.first_name) {
            // With no signed-in user the header tap does nothing, and the drawer stays as it is.
            if (AppUser.getInstance().get() != null) {
                // The drawer is toggled first, then the profile listener gets the user's id.
                toggle();
                mOnViewProfileListener.onViewProfile(AppUser.getInstance().get().getId());
            }
        } else {
            mOnNavigateListener.onNavigateByViewId(id);
        }
    }

    @Override
    protected Class newSplashActivityInstance() {
        // The returned class is this app's launcher.
        return SplashActivity.class;
    }
}
