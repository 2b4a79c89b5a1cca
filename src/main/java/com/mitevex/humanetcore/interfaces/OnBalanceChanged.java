/*
 * Callback with no arguments, fired when a balance has changed.
 */
package com.mitevex.humanetcore.interfaces;

public interface OnBalanceChanged {
    void onChanged();
}
