/*
 * Hosts a set of currency tabs whose names, contents and default positions all come from one
 * static CurrencyTabView, which must be installed through setImpl before any instance is created
 * or getAddBalanceTabPosition is called. On creation each instance registers itself as that
 * implementation's balance-change listener. On a fresh view it opens the tab given in its
 * arguments, or the implementation's default when it has no arguments. A balance change sends it
 * back to the default tab.
 */
package com.mitevex.humanetcore.fragments.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.fragments.base.BaseFragmentTabHostingFragment;
import com.mitevex.humanetcore.interfaces.OnBalanceChanged;

public class CurrencyFragment extends BaseFragmentTabHostingFragment implements OnBalanceChanged {

    /**
     * Shared by every instance and by the static helper; until setImpl runs, each delegating call
     * here throws a NullPointerException.
     */
    private static CurrencyTabView sImpl;

    private static final String DEF_TAB = "defTab";

    public static void setImpl(CurrencyTabView impl) {
        sImpl = impl;
    }

    public static int getAddBalanceTabPosition() {
        return sImpl.getAddBalanceTabPosition();
    }

    public interface CurrencyTabView {

        void setOnBalanceChangedListener(OnBalanceChanged listener);

        String[] getTabNames();

        Fragment getFragmentAtPosition(int position);

        int getAddBalanceTabPosition();

        int getDefaultTabPosition();
    }

    public static CurrencyFragment newInstance(int defTabPosition) {
        CurrencyFragment fragment = new CurrencyFragment();
        Bundle args = new Bundle(1);
        args.putInt(DEF_TAB, defTabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including recreation after a configuration change, so the
        // implementation is handed the newest instance each time.
        sImpl.setOnBalanceChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when state is being restored, so a recreated view is not forced back to the
        // starting tab.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                // Falls back to tab 0 if the bundle lacks the key, for example when arguments were
                // set without newInstance.
                openTab(getArguments().getInt(DEF_TAB, 0));
            } else {
                openTab(sImpl.getDefaultTabPosition());
            }
        }
    }

    @Override
    protected String[] getTabNames() {
        return sImpl.getTabNames();
    }

    @Override
    public String getTitle() {
        return getString(R.string.balance_category_type_currency);
    }

    @Override
    protected Fragment getFragmentForTabPosition(int position) {
        return sImpl.getFragmentAtPosition(position);
    }

    @Override
    public void onChanged() {
        openTab(sImpl.getDefaultTabPosition());
    }
}
