/*
 * Callback that receives the view id to navigate by.
 */
package com.mitevex.humanetcore.interfaces;

public interface OnNavigateListener {
    void onNavigateByViewId(int viewId);
}
