package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

/**
 * Team-game options. getById and values pass this class with VALUES to BaseItem's shared helpers,
 * which build each option.
 */
public class Game extends BaseItem {

    private static String[] VALUES = {"football", "hockey", "basketball", "volleyball", "tennis", "OTHER_OPTION"};

    /**
     * Id and key go to BaseItem unchanged, and no suffix is set here.
     */
    public Game(int id, String item) {
        super(id, item);
    }

    public static Game getById(String value) {
        return getById(Game.class, VALUES, value);
    }

    public static List<Game> values() {
        return values(Game.class, VALUES);
    }
}
