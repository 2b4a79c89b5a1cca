/*
 * Verification step of registration that keeps all behaviour of BaseVerificationFragment and only
 * supplies this application's fragment_verification layout, inflated without attaching to the
 * container.
 */
package com.valbetec.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetec.R;
import com.mitevex.humanetcore.fragments.registration.BaseVerificationFragment;

public class VerificationFragment extends BaseVerificationFragment {

    public static VerificationFragment newInstance() {
        return new VerificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification, container, false);
    }
}
