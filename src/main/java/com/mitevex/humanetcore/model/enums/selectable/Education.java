/*
 * Education levels whose ids are shifted by one: "none" gets -1 and the others 0 to 2. It has no
 * other option, so the request parameter is always the numeric id.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import com.mitevex.humanetcore.views.utils.ConverterUtil;

import java.util.ArrayList;
import java.util.List;

public class Education extends BaseItem {

    private static final String[] VALUES = {"none", "student","secondary","higher"};

    public Education(int id, String item) {
        super(id, item);
    }

    /**
     * Non-integer input gives "none" with id -1; integer n reads VALUES[n+1], so "1" gives
     * "secondary" and "3" is out of range and returns null.
     */
    public static Education getById(String value) {
        try {
            int id = -1;
            String item = VALUES[0];

            if (ConverterUtil.isInteger(value)) {
                id = Integer.parseInt(value);
                item = VALUES[id + 1];
            }

            return new Education(id, item);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getRequestParam() {
        return String.valueOf(getId());
    }

    public static List<Education> values() {
        List<Education> list = new ArrayList<Education>(VALUES.length);
        for (int i = 0; i < VALUES.length; i++) {
            list.add(new Education(i - 1, VALUES[i]));
        }
        return list;
    }
}
