/*
 * A vertical layout that inflates an edit field and a text view, and keeps the text view showing
 * "typed/maximum" characters. A text watcher refreshes the counter on each change, and setText
 * refreshes it as well. getEditView exposes the inner EditText to callers that need it directly.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.IInputTextView;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;

import java.util.Locale;

public class EditWithCounterView extends LinearLayout implements IInputTextView {

    EditText mNewMessageView;
    TextView mNewMessageLength;
    private int mMaxEditTextLength = 120;

    public EditWithCounterView(Context context) {
        this(context, null);
    }

    public EditWithCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_edit_with_counter, this);
        // In the layout editor the children are not looked up, so the fields and the watcher stay
        // unset.
        if (isInEditMode()) return;
        mNewMessageLength = (TextView) findViewById(R.id.new_message_length_view);
        mNewMessageView = (EditText) findViewById(R.id.new_message_view);
        mNewMessageView.addTextChangedListener(new SimpleTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateCounter();
            }
        });
        updateCounter();
    }

    private void updateCounter() {
        // For example, 5 typed characters with the default maximum show as "5/120".
        mNewMessageLength.setText(String.format(Locale.getDefault(), "%d/%d", mNewMessageView.getText().length(), mMaxEditTextLength));
    }

    public void setMaxEditTextLength(int maxEditTextLength) {
        // In this class only the counter reads this value. The new maximum appears at the next
        // refresh, after the next text change or setText call.
        mMaxEditTextLength = maxEditTextLength;
    }

    @Override
    public Editable getText() {
        return mNewMessageView.getText();
    }

    @Override
    public EditText getEditView() {
        return mNewMessageView;
    }

    @Override
    public void setText(CharSequence text) {
        mNewMessageView.setText(text);
        updateCounter();
    }

    @Override
    public void setHint(CharSequence hint) {
        mNewMessageView.setHint(hint);
    }
}
