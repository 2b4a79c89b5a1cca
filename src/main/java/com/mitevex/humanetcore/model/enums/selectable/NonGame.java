package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class NonGame extends BaseItem {

    private static String[] VALUES = {"athletics", "swimming", "boxing", "skiing", "figure_skating", "OTHER_OPTION"};

    public NonGame(int id, String item) {
        super(id, item);
        // Replaces the default "nongame", so strings are named non_game_* and images come from
        // the non_game folder.
        this.suffix = "non_game";
    }

    public static NonGame getById(String value) {
        return getById(NonGame.class, VALUES, value);
    }

    public static List<NonGame> values() {
        return values(NonGame.class, VALUES);
    }
}
