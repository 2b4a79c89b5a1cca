/*
 * Balance currency tab configuration with a single internal-currency tab. getTabNames returns one
 * label and getDefaultTabPosition selects it. getFragmentAtPosition builds an
 * InternalCurrencyFragment for position 0, with arguments position 0 and type "local", and throws
 * RuntimeException for any other position.
 */
package com.valbetec.impls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valbetec.R;
import com.mitevex.humanetcore.fragments.balance.CurrencyFragment;
import com.mitevex.humanetcore.fragments.balance.InternalCurrencyFragment;
import com.mitevex.humanetcore.interfaces.OnBalanceChanged;

public final class CurrencyTabViewImpl implements CurrencyFragment.CurrencyTabView {

    private Context mContext;
    private OnBalanceChanged mOnBalanceChanged;

    public CurrencyTabViewImpl(Context context) {
        mContext = context;
    }

    @Override
    public void setOnBalanceChangedListener(OnBalanceChanged onBalanceChanged) {
        // Kept for the caller through the CurrencyTabView contract.
        mOnBalanceChanged = onBalanceChanged;
    }

    @Override
    public String[] getTabNames() {
        return new String[]{mContext.getString(R.string.balance_currency_tab_internal)};
    }

    @Override
    public int getDefaultTabPosition() {
        return 0;
    }

    @Override
    public int getAddBalanceTabPosition() {
        return 1;
    }

    @Override
    public Fragment getFragmentAtPosition(int position) {
        InternalCurrencyFragment fragment;
        if (position == 0) {
            fragment = new InternalCurrencyFragment();
            // Sized for the two entries put below.
            Bundle bundle = new Bundle(2);
            bundle.putInt("position", position);
            bundle.putString("type", "local");
            fragment.setArguments(bundle);
        } else {
            throw new RuntimeException("undefined balance tab position");
        }
        return fragment;
    }
}
