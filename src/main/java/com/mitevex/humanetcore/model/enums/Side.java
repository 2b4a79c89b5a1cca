/*
 * Two-valued enum telling left from right; it carries no data or behaviour.
 */
package com.mitevex.humanetcore.model.enums;

public enum Side {
    LEFT,
    RIGHT
}
