/*
 * A mutable CirclePickerItem holding an id, a title and a drawable string. The copying constructor
 * takes the title and drawable from another item but uses the id passed in. The title-only
 * constructor leaves the drawable null. After construction only the title can change.
 */
package com.mitevex.humanetcore.views.widgets.items;

import com.mitevex.humanetcore.interfaces.CirclePickerItem;

public class StatisticItem implements CirclePickerItem {
    private String mTitle;
    private int mId;
    private String mDrawable;

    /**
     * The given id replaces the source item's own id.
     */
    public StatisticItem(int id, CirclePickerItem item) {
        this.mTitle = item.getTitle();
        this.mId = id;
        this.mDrawable = item.getDrawable();
    }

    /**
     * The drawable stays null with this constructor.
     */
    public StatisticItem(int id, String title) {
        this.mTitle = title;
        this.mId = id;
    }

    public StatisticItem(int id, String title, String drawable) {
        this.mTitle = title;
        this.mId = id;
        this.mDrawable = drawable;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getDrawable() {
        return mDrawable;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String newTitle) {
        this.mTitle = newTitle;
    }
}
