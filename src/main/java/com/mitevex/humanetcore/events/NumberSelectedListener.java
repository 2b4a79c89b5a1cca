package com.mitevex.humanetcore.events;

/**
 * Callback receiving a selected number as two string values.
 */
public interface NumberSelectedListener {
    void onNumberSelected(String nubmber, String glob_num);
}
