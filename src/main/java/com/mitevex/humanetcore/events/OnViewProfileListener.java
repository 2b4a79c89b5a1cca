/*
 * Callback asking a listener to show the profile of the user with the given id.
 */
package com.mitevex.humanetcore.events;

public interface OnViewProfileListener {
    void onViewProfile(int userId);
}
