/*
 * Exposes a RoboSpice SpiceManager to code that needs to run requests.
 */
package com.mitevex.humanetcore.interfaces;

import com.octo.android.robospice.SpiceManager;

public interface SpiceContext {
    SpiceManager getSpiceManager();
}
