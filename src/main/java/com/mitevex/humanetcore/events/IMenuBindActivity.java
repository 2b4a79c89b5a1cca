/*
 * Callback telling an activity to select the menu item with the given id.
 */
package com.mitevex.humanetcore.events;

public interface IMenuBindActivity {
    void selectMenuItem(int itemId);
}
