package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

/**
 * Interest-topic options. Both static methods give this class and VALUES to BaseItem's shared
 * lookup and listing code.
 */
public class Interest extends BaseItem {

    /**
     * Keys end with the "OTHER_OPTION" entry.
     */
    private static String[] VALUES = {"science", "art", "technology", "fashion", "politics", "movies", "OTHER_OPTION"};

    public Interest(int id, String item) {
        super(id, item);
    }

    public static Interest getById(String value) {
        return getById(Interest.class, VALUES, value);
    }

    public static List<Interest> values() {
        return values(Interest.class, VALUES);
    }
}
