package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

/**
 * Video-game genre options. Both static methods hand this class and VALUES to BaseItem's generic
 * helpers.
 */
public class Virtual extends BaseItem {

    private static String[] VALUES = {"shooters", "strategy", "sports_sims", "racing", "role_playing", "OTHER_OPTION"};

    /**
     * Id and key pass to BaseItem unchanged, with no suffix override.
     */
    public Virtual(int id, String item) {
        super(id, item);
    }

    public static Virtual getById(String value) {
        return getById(Virtual.class, VALUES, value);
    }

    public static List<Virtual> values() {
        return values(Virtual.class, VALUES);
    }
}
