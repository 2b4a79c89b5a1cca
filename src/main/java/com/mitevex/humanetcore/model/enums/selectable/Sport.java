package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

/**
 * Sport options built by BaseItem's helpers from this class and VALUES.
 */
public class Sport extends BaseItem {

    /**
     * Some keys, such as "football" and "hockey", also appear in Game, but they live in separate
     * lists.
     */
    private static String[] VALUES = {"football", "basketball", "tennis", "running", "swimming", "cycling", "hockey", "OTHER_OPTION"};

    public Sport(int id, String item) {
        super(id, item);
    }

    public static Sport getById(String value) {
        return getById(Sport.class, VALUES, value);
    }

    public static List<Sport> values() {
        return values(Sport.class, VALUES);
    }
}
