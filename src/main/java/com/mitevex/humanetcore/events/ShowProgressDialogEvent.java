/*
 * Immutable event carrying one flag that says whether a progress dialog should be shown or hidden.
 */
package com.mitevex.humanetcore.events;

public class ShowProgressDialogEvent {

    private boolean mShow;

    public boolean isShow() {
        return mShow;
    }

    public ShowProgressDialogEvent(boolean show) {

        mShow = show;
    }
}
