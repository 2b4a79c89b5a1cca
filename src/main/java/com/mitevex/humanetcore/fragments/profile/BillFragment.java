/*
 * Inflates the profile bill layout and routes clicks on its add button to onClick by view id.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.fragments.base.BaseSpiceFragment;

public class BillFragment extends BaseSpiceFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated unattached; the fragment manager adds it to the container.
        View root = inflater.inflate(R.layout.fragment_profile_bill, container, false);

        root.findViewById(R.id.btn_add).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:

                break;
        }
    }
}
