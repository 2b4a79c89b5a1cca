/*
 * Implements onNothingSelected as a no-op, so subclasses only need to implement onItemSelected.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.widget.AdapterView;

public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
