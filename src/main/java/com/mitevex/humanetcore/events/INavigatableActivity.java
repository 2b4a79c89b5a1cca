/*
 * Callback asking an activity to navigate according to the id of a view.
 */
package com.mitevex.humanetcore.events;

public interface INavigatableActivity {
    void onNavigateByViewId(int viewId);
}
