/*
 * Religion options. getById and values pass this class with VALUES to BaseItem's shared helpers.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class Religion extends BaseItem {

    /**
     * Keys, with "OTHER_OPTION" last as in the other option lists.
     */
    private static String[] VALUES = {"christianity", "islam", "buddhism", "judaism", "hinduism", "atheism", "OTHER_OPTION"};

    public Religion(int id, String item) {
        super(id, item);
    }

    public static Religion getById(String value) {
        return getById(Religion.class, VALUES, value);
    }

    public static List<Religion> values() {
        return values(Religion.class, VALUES);
    }
}
