/*
 * Extreme-sport options. Both static methods hand this class and VALUES to BaseItem's generic
 * lookup and listing helpers.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class Extreme extends BaseItem {

    /**
     * Option keys, with the "OTHER_OPTION" entry last.
     */
    private static String[] VALUES = {"skydiving", "climbing", "surfing", "snowboarding", "diving", "OTHER_OPTION"};

    public Extreme(int id, String item) {
        super(id, item);
    }

    public static Extreme getById(String value) {
        return getById(Extreme.class, VALUES, value);
    }

    public static List<Extreme> values() {
        return values(Extreme.class, VALUES);
    }
}
