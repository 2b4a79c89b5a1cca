/*
 * Immutable event that carries one int count, fixed when it is constructed.
 */
package com.mitevex.humanetcore.events;

public class CategoriesLoadedEvent {
    private int mCount;

    public CategoriesLoadedEvent(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
