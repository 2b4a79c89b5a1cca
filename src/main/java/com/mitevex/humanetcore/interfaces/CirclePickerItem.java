/*
 * A location model that also supplies a drawable, given as a string.
 */
package com.mitevex.humanetcore.interfaces;

import com.mitevex.humanetcore.model.ILocationModel;

public interface CirclePickerItem extends ILocationModel{
    String getDrawable();

}
