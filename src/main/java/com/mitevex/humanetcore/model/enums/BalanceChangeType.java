/*
 * Contract for a balance change kind: numeric id, display title and drawable reference.
 */
package com.mitevex.humanetcore.model.enums;

public interface BalanceChangeType {
    int getId();
    String getTitle();
    String getDrawable();
}
