/*
 * A picker item whose title can be changed and which can flag an "other" choice.
 */
package com.mitevex.humanetcore.interfaces;

public interface EditableCirclePickerItem extends CirclePickerItem {

    void setTitle(String title);

    boolean isOtherOption();
}
