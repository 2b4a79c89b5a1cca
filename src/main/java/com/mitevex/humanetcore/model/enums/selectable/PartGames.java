/*
 * Kinds of games taken part in, ending with a free-text other option; lookup and listing delegate
 * to BaseItem.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class PartGames extends BaseItem {

    private static String[] VALUES = {"professional_sports", "amateur_sports", "extreme", "computer_games", "gambling", "OTHER_OPTION"};

    public PartGames(int id, String item) {
        super(id, item);
        // Overrides the default "partgames" suffix, so resources read, for example,
        // "part_games_extreme".
        this.suffix = "part_games";
    }

    public static PartGames getById(String value) {
        return getById(PartGames.class, VALUES, value);
    }

    public static List<PartGames> values() {
        return values(PartGames.class, VALUES);
    }
}
