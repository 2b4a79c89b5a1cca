/*
 * Employment kinds with ids shifted by one: "none" is -1 and the rest run from 0 to 3. Lookup and
 * listing apply the same offset, and the request parameter is always the numeric id.
 */
package com.mitevex.humanetcore.model.enums.selectable;

import com.mitevex.humanetcore.views.utils.ConverterUtil;

import java.util.ArrayList;
import java.util.List;

public class Job extends BaseItem {

    private static final String[] VALUES = {"none", "unemployed", "wage_earner","selfemployed","freelance"};

    public Job(int id, String item) {
        super(id, item);
    }

    /**
     * Non-integer input gives "none"; "2" reads VALUES[3], "selfemployed"; values above 3 fall
     * outside the array and return null.
     */
    public static Job getById(String value) {
        try {
            int id = -1;
            String item = VALUES[0];

            if (ConverterUtil.isInteger(value)) {
                id = Integer.parseInt(value);
                item = VALUES[id + 1];
            }

            return new Job(id, item);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getRequestParam() {
        return String.valueOf(getId());
    }

    public static List<Job> values() {
        List<Job> list = new ArrayList<Job>(VALUES.length);
        for (int i = 0; i < VALUES.length; i++) {
            list.add(new Job(i - 1, VALUES[i]));
        }
        return list;
    }
}
