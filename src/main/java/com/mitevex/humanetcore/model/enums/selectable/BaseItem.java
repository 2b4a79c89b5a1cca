/*
 * Base for selectable profile options, each identified by a 1-based index into a string array that
 * its subclass supplies. An item derives a string resource name and an asset image path from a
 * class suffix plus its item key. The key "OTHER_OPTION" instead carries a user-typed title and a
 * fixed drawable. Subclasses call getById to rebuild an item from a server value and values to
 * list every option. getRequestParam sends the numeric id, or the free text for the other option.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import android.content.Context;
import android.text.TextUtils;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.interfaces.EditableCirclePickerItem;
import com.mitevex.humanetcore.interfaces.IServerRequestParams;
import com.mitevex.humanetcore.views.utils.ConverterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseItem implements EditableCirclePickerItem, IServerRequestParams, Serializable {
    /**
     * Defaults to the lowercased simple class name; subclass constructors may overwrite it, since
     * they run after this initializer.
     */
    protected String suffix = getClass().getSimpleName().toLowerCase(Locale.getDefault());
    private String mCustomTitle;
    private int id;

    private String item;

    public BaseItem(int id, String item) {
        this.id = id;
        this.item = item;
    }

    /**
     * For example, suffix "part_games" and item "gambling" give "part_games_gambling".
     */
    protected String getResourceName() {
        return suffix + "_" + item;
    }

    protected String getFolderName() {
        return suffix;
    }

    @Override
    public int getId() {
        return id;
    }

    protected String getImageLink() {
        return "assets://" + getFolderName() + "/" + item + ".png";
    }

    @Override
    public String getDrawable() {
        if (!isOtherOption()) {
            return getImageLink();
        }
        return "drawable://" + R.drawable.other_option;
    }

    @Override
    public boolean isOtherOption() {
        return item.equals("OTHER_OPTION");
    }

    /**
     * On a regular item this replaces the item key, which also changes the resource name and image
     * path.
     */
    @Override
    public void setTitle(String title) {
        if (isOtherOption()) {
            mCustomTitle = title;
        } else {
            item = title;
        }
    }

    @Override
    public String getTitle() {
        if (isOtherOption()) {
            return mCustomTitle;
        }
        Context application = App.getInstance();
        // getIdentifier returns 0 when no string has this name, and getString then fails.
        int id = application.getResources().getIdentifier(getResourceName(), "string", application.getPackageName());
        return App.getInstance().getString(id);
    }

    @Override
    public String getRequestParam() {
        if (isOtherOption()) {
            return getTitle();
        }
        return String.valueOf(getId());
    }

    /**
     * An integer n maps to values[n-1]; any other text becomes an other-option item with id
     * values.length and the text as its title. An out-of-range integer throws, and the method
     * returns null.
     */
    protected static <T extends BaseItem> T getById(Class<T> clazz, String[] values, String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            int id = values.length;
            String item = "OTHER_OPTION";

            if (ConverterUtil.isInteger(value)) {
                id = Integer.parseInt(value);
                item = values[id - 1];
            }
            T baseItem = clazz.getConstructor(int.class, String.class).newInstance(id, item);
            // This also runs for an integer equal to the array length, so that item's title
            // becomes the digits themselves.
            if (id == values.length) ((BaseItem) baseItem).mCustomTitle = value;
            return baseItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ids start at 1 so that id n matches values[n-1] in getById; each subclass needs a public
     * (int, String) constructor, or null is returned.
     */
    protected static <T> List<T> values(Class<T> clazz, String[] values) {
        try {
            List<T> list = new ArrayList<T>(values.length);
            for (int i = 0; i < values.length; i++) {
                list.add(clazz.getConstructor(int.class, String.class).newInstance(i + 1, values[i]));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
