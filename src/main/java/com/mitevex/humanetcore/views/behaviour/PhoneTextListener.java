/*
 * Formats a phone number while it is typed, for example +7(912) 345-6789, and enables a button
 * once anything is entered. afterTextChanged compares the length with the one recorded in
 * beforeTextChanged to pick the add or delete path. setViews must be called first, because both
 * paths use the field and the button. Separators are inserted and removed with the watcher
 * detached, so those edits do not re-enter it. A first digit of 3 sets mOffset to 1, which shifts
 * every separator one place right, e.g. +38(0.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class PhoneTextListener implements TextWatcher {

    private View mButton;
    private EditText mPhoneField;
    private int mBeforeTextLength = 0;
    private int mOffset = 0;

    public void setViews(View buttonToBlock, EditText phoneField) {
        mButton = buttonToBlock;
        mPhoneField = phoneField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBeforeTextLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mBeforeTextLength < s.length()) { //Character added
            onCharAdded(s);
        } else {                             //Character deleted
            onCharDeleted(s);
        }
    }

    private void onCharAdded(Editable s) {
        // The first digit sets the offset and a length limit of 16 or 17 that counts the plus,
        // then gets a leading plus: typing 7 gives +7.
        if (s.length() == 1) {
            //Вводим код страны
            int code = s.charAt(0);
            if (code == '3') {
                mOffset = 1;
            } else {
                mOffset = 0;
            }
            mPhoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16 + mOffset)});
            mPhoneField.removeTextChangedListener(this);
            s.insert(0, "+");
            mPhoneField.addTextChangedListener(this);
            mButton.setEnabled(true);
        } else {
            // Each separator goes in front of the digit just typed: +79 (length 3) becomes +7(9,
            // +7(9123 (7) becomes +7(912) 3, and +7(912) 3456 (12) becomes +7(912) 345-6.
            int currentLength = s.length() - mOffset;
            switch (currentLength) {
                case 3:
                    mPhoneField.removeTextChangedListener(this);
                    s.insert(s.length() - 1, "(");
                    mPhoneField.addTextChangedListener(this);
                    break;
                case 7:
                    mPhoneField.removeTextChangedListener(this);
                    s.insert(s.length() - 1, ") ");
                    mPhoneField.addTextChangedListener(this);
                    break;
                case 12:
                    mPhoneField.removeTextChangedListener(this);
                    s.insert(s.length() - 1, "-");
                    mPhoneField.addTextChangedListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    private void onCharDeleted(Editable s) {
        // Deleting down to the lone plus empties the field, resets the offset and disables the
        // button; the clear re-enters this watcher with empty text, which falls to the default
        // case.
        if (s.length() == 1) {
            s.clear();
            mOffset = 0;
            mButton.setEnabled(false);
        } else {
            // A separator left at the end goes with the digit before it: +7( (length 3) is cut to
            // +7, +7(912) followed by a space (8) is cut to +7(912, and +7(912) 345- (12) is cut
            // to +7(912) 345.
            int currentLength = s.length() - mOffset;
            switch (currentLength) {
                case 3:
                    mPhoneField.removeTextChangedListener(this);
                    s.delete(s.length() - 1, s.length());
                    mPhoneField.addTextChangedListener(this);
                    break;
                case 8:
                    mPhoneField.removeTextChangedListener(this);
                    s.delete(s.length() - 2, s.length());
                    mPhoneField.addTextChangedListener(this);
                    break;
                case 12:
                    mPhoneField.removeTextChangedListener(this);
                    s.delete(s.length() - 1, s.length());
                    mPhoneField.addTextChangedListener(this);
                    break;
                default:
                    break;
            }
        }
    }
}
