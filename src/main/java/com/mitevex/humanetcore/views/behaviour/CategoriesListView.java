/*
 * A view contract that receives categories to show and supplies a Context.
 */
package com.mitevex.humanetcore.views.behaviour;

import android.content.Context;

import com.mitevex.humanetcore.model.Category;

import java.util.List;

public interface CategoriesListView {
    void setCategories(List<Category>  categories);
    Context getActivity();
}
