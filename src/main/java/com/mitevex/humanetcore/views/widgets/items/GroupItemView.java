package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.ContactsActivity;

/**
 * Header of a contacts group: the group name and a check box for the whole group. The state is
 * kept in the group's checked flag.
 */
public class GroupItemView extends LinearLayout {
    private TextView mNameView;
    private CheckBox mCheckBox;
    private ContactsActivity.Group mData;

    public GroupItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.item_contact_group, this);

        mNameView = (TextView) findViewById(R.id.name);
        mCheckBox = (CheckBox) findViewById(R.id.check);
    }

    public void setData(ContactsActivity.Group group) {
        mData = group;
        mNameView.setText(group.name);
        mCheckBox.setChecked(group.checked);
    }

    public void setCheck(boolean check) {
        if (mData != null) {
            mData.checked = check;
        }
        mCheckBox.setChecked(check);
    }
}
