/*
 * Keeps the SpiceManager and the two circle views it is given in fields, and does nothing else
 * with them.
 */
package com.mitevex.humanetcore.modules;

import com.mitevex.humanetcore.views.widgets.CircleImageView;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;
import com.octo.android.robospice.SpiceManager;

public class SkillsDataLoader {

    private CirclePickerView mSkillsCirclePickerView;
    private CircleImageView mSkillsCircleImageView;

    private SpiceManager mSpiceManager;

    public SkillsDataLoader(SpiceManager spiceManager,
                              CirclePickerView skillsCirclePickerView,
                              CircleImageView skillsCircleImageView) {
        mSpiceManager = spiceManager;

        mSkillsCirclePickerView = skillsCirclePickerView;
        mSkillsCircleImageView = skillsCircleImageView;
    }
}
