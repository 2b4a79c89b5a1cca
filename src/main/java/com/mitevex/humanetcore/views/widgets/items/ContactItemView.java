/*
 * A contact row showing a name and a check box. The ContactItem holds the checked state and the
 * box mirrors it: setData copies the item's state into the box, and setCheck updates both.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.ContactItem;

/**
 * Contact row: the name and a check box. The check state lives in the ContactItem, so it survives
 * row recycling and filtering.
 */
public class ContactItemView extends LinearLayout {
    private TextView mNameView;
    private CheckBox mCheckBox;
    private ContactItem mData;

    public ContactItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.item_contact, this);

        mNameView = (TextView) findViewById(R.id.name);
        mCheckBox = (CheckBox) findViewById(R.id.check);
    }

    /**
     * The item must not be null; its name and check state are read at once.
     */
    public void setData(ContactItem item) {
        mData = item;
        mNameView.setText(item.getName());
        mCheckBox.setChecked(item.isCheck());
    }

    /**
     * Reads the model, not the box, and returns false before any data is set.
     */
    public boolean getCheck() {
        return mData != null && mData.isCheck();
    }

    /**
     * Writes the model first, so the state survives the next setData; with no data set, only the
     * box changes, and the next setData overwrites it.
     */
    public void setCheck(boolean check) {
        if (mData != null) {
            mData.setCheck(check);
        }
        mCheckBox.setChecked(check);
    }
}
