/*
 * Ways of watching events, the last entry being a free-text other option; lookup and listing go
 * through BaseItem.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import java.util.List;

public class HowILook extends BaseItem {

    private static String[] VALUES = {"visit_event", "tv", "view_events_in_bars", "webcast", "tv_replays", "OTHER_OPTION"};

    public HowILook(int id, String item) {
        super(id, item);
        // Resource names then read, for example, "how_i_look_tv", and images load from the
        // how_i_look asset folder.
        this.suffix = "how_i_look";
    }

    public static HowILook getById(String value) {
        return getById(HowILook.class, VALUES, value);
    }

    public static List<HowILook> values() {
        return values(HowILook.class, VALUES);
    }
}
