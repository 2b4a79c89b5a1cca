package com.mitevex.humanetcore.model;

/**
 * Shared view of City and Country: a numeric id and a display title.
 */
public interface ILocationModel {
    public String getTitle();

    public int getId();
}
