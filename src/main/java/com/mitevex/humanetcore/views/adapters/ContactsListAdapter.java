/*
 * Feeds an ExpandableListView with contact groups, each holding a list of ContactItem children,
 * using GroupItemView and ContactItemView for the rows. The adapter works directly on the group
 * list passed to its constructor. It also holds the list view itself so it can force every drawn
 * group open. replace refills that same list in place and redraws.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mitevex.humanetcore.activities.ContactsActivity;
import com.mitevex.humanetcore.model.ContactItem;
import com.mitevex.humanetcore.views.widgets.items.ContactItemView;
import com.mitevex.humanetcore.views.widgets.items.GroupItemView;

import java.util.ArrayList;

public class ContactsListAdapter extends BaseExpandableListAdapter {
    private ArrayList<ContactsActivity.Group> mGroups;
    private Context context;
    private ExpandableListView mListView;

    public ContactsListAdapter(Context context, ArrayList<ContactsActivity.Group> groups, ExpandableListView listView) {
        this.context = context;
        // The caller's list is kept without copying, so replace and any outside edits act on one
        // shared list.
        mGroups = groups;
        mListView = listView;
    }


    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ContactItem> children = mGroups.get(groupPosition).list;
        return children.size();
    }

    @Override
    public ContactsActivity.Group getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public ContactItem getChild(int groupPosition, int childPosition) {
        ArrayList<ContactItem> children = mGroups.get(groupPosition).list;
        return children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All group and child ids are 0 and hasStableIds is false, so the list cannot tell items
        // apart by id and relies on positions.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View cv, ViewGroup parent) {
        GroupItemView view = (GroupItemView)cv;
        if (view == null){
            view = new GroupItemView(context);
        }

        view.setData(mGroups.get(groupPosition));

        // Expanding each group as it is drawn keeps every visible group open, so its children
        // always show under the group header.
        mListView.expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View cv, ViewGroup parent) {
        ContactItemView view = (ContactItemView)cv;
        if (view == null){
            view = new ContactItemView(context);
        }

        view.setData(mGroups.get(groupPosition).list.get(childPosition));

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every contact row can be selected, which lets child clicks reach the list's child click
        // listener.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled(){
        return true;
    }

    /**
     * If data is the same list as mGroups, clear() empties it first and the adapter ends up empty.
     */
    public void replace(ArrayList<ContactsActivity.Group> data){
        mGroups.clear();
        mGroups.addAll(data);
        notifyDataSetChanged();
    }
}
