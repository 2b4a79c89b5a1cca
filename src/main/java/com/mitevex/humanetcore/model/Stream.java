/*
 * Serializable wrapper around a Category. setId and setTitle write through to it, so a category
 * must be set first or they throw NullPointerException.
 */
package com.mitevex.humanetcore.model;

import java.io.Serializable;

public class Stream implements Serializable {
    private Category mCategory;

    public Stream() {

    }

    public Stream(Category category) {
        mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public void setId(int id) {
        mCategory.setId(id);
    }

    public void setTitle(String title) {
        mCategory.setTitle(title);
    }
}
