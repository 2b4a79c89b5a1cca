/*
 * Serializable contract for a list row showing a title and an image.
 */
package com.mitevex.humanetcore.model;

import java.io.Serializable;

public interface SimpleListItem extends Serializable {
    public String getTitle();

    public String getImage();
}
