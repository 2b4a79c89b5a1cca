/*
 * Enumerates seven screens as bare constants with no data or behaviour attached.
 */
package com.mitevex.humanetcore.model.enums;

public enum Screen {
    MY_PROFILE,
    USER_PROFILE,
    CATEGORY,
    POPULAR,
    SUBSCRIPTIONS,
    LIST_FLOW,
    PLAY_FLOW
}
