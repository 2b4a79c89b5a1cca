/*
 * A plain Button that turns on instance-state saving in both constructors, so the framework saves
 * and restores its state.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MenuButton extends Button {

    public MenuButton(Context context) {
        this(context, null);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

}
