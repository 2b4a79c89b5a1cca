/*
 * Immutable event that carries one success flag, fixed in its constructor, about grabbing frames.
 */
package com.mitevex.humanetcore.events;

public class GrabFramesEvent {
    private boolean mSuccesses;

    public boolean isSuccesses() {
        return mSuccesses;
    }

    public GrabFramesEvent(boolean successes) {
        mSuccesses = successes;
    }
}
