/*
 * Implementers handle search information through the ArgsMap passed to grabSearchInfo.
 */
package com.mitevex.humanetcore.views.behaviour;

import com.mitevex.humanetcore.api.ArgsMap;

public interface IGrabSearchInfo {
    void grabSearchInfo(ArgsMap params);
}
