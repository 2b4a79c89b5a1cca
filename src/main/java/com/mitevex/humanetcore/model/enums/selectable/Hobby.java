package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

/**
 * Hobby options, built by BaseItem's generic helpers from this class and VALUES.
 */
public class Hobby extends BaseItem {

    /**
     * Eight keys, the most of any option list here, ending with "OTHER_OPTION".
     */
    private static String[] VALUES = {"reading", "music", "cooking", "travel", "photography", "gardening", "drawing", "OTHER_OPTION"};

    public Hobby(int id, String item) {
        super(id, item);
    }

    public static Hobby getById(String value) {
        return getById(Hobby.class, VALUES, value);
    }

    public static List<Hobby> values() {
        return values(Hobby.class, VALUES);
    }
}
