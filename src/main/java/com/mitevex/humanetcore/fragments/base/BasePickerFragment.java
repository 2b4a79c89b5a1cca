/*
 * Shows a circular picker filled from getItems, together with a next button. Picking an item
 * stores it in mSelected, and the button passes that item's id to the hosting activity for
 * navigation. The last item is preselected by clicking its view once the picker is filled.
 */
package com.mitevex.humanetcore.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.interfaces.CirclePickerItem;
import com.mitevex.humanetcore.interfaces.OnNavigateListener;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;

import java.util.ArrayList;

public abstract class BasePickerFragment extends BaseTitledFragment {

    protected View mNextButton;
    protected OnNavigateListener mOnNavigateListener;
    protected CirclePickerItem mSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_base_picker, container, false);

        // The hosting activity must implement OnNavigateListener, or this cast throws
        // ClassCastException.
        mOnNavigateListener = (OnNavigateListener) getActivity();

        mNextButton = view.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until an item has been picked.
                if (mSelected != null) {
                    mOnNavigateListener.onNavigateByViewId(mSelected.getId());
                }
            }
        });

        CirclePickerView picker = (CirclePickerView) view.findViewById(R.id.picker);
        picker.fill(getItems(), getPickerAngle(), -1, new CirclePickerView.OnPickListener() {
            @Override
            public void onPick(View view, CirclePickerItem item) {
                mSelected = item;
            }
        });

        // Clicks the picker's last child so that a selection exists from the start. getItems must
        // yield at least one item, because getChildAt(-1) returns null.
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        return view;
    }

    /**
     * Passed to fill as the picker angle; subclasses may override it.
     */
    protected int getPickerAngle() {
        return -90;
    }

    protected abstract ArrayList<CirclePickerItem> getItems();
}
