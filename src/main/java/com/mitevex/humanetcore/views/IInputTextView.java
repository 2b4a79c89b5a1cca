/*
 * Lets callers read and set a text input's text and hint, or reach its EditText directly.
 */
package com.mitevex.humanetcore.views;

import android.text.Editable;
import android.widget.EditText;

public interface IInputTextView {

    Editable getText();

    void setText(CharSequence s);

    EditText getEditView();

    void setHint(CharSequence s);

}
