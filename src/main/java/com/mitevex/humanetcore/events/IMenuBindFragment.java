/*
 * Lets a fragment report the id of the menu item it wants selected.
 */
package com.mitevex.humanetcore.events;

public interface IMenuBindFragment {
    int getSelectedMenuItem();
}
