package com.mitevex.humanetcore.events;

/**
 * Callback receiving the contact's name and the number picked from its numbers.
 */
public interface NumberSelectedListener {
    void onNumberSelected(String contactName, String number);
}
