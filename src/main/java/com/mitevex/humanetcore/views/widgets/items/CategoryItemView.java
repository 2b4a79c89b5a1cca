/*
 * Item view that adds only a context-only constructor to BaseItemView.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;

public class CategoryItemView extends BaseItemView {
    public CategoryItemView(Context context) {
        super(context);
    }
}
