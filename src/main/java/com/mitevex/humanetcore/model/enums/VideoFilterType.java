/*
 * Lists nine video filter kinds as plain constants without parameters.
 */
package com.mitevex.humanetcore.model.enums;

public enum VideoFilterType {
    NEGATIVE, GRAY, COOL, SEPIA, CINEMATIC, CINEMATIC2, CINEMATIC3, GRITTY, WARM
}
