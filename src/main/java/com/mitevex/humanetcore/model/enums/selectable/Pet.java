/*
 * Pet-kind options, listed and looked up through BaseItem's generic helpers with this class and
 * VALUES.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class Pet extends BaseItem {

    private static String[] VALUES = {"dog", "cat", "bird", "fish", "rodent", "reptile", "OTHER_OPTION"};

    /**
     * Unlike NonGame, this keeps BaseItem's default suffix.
     */
    public Pet(int id, String item) {
        super(id, item);
    }

    public static Pet getById(String value) {
        return getById(Pet.class, VALUES, value);
    }

    public static List<Pet> values() {
        return values(Pet.class, VALUES);
    }
}
