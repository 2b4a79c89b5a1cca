/*
 * Shows a user's profile answers as a ring of items: the constructor places one CirclePickerView
 * that fills the frame, and fillQuestionnaireInfo turns each answered field of a UserInfo into a
 * numbered StatisticItem and hands the list to that picker.
 */
package com.mitevex.humanetcore.views.widgets.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.enums.selectable.Sport;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;
import com.mitevex.humanetcore.views.widgets.items.StatisticItem;

import java.util.ArrayList;

/**
 * Questionnaire infographic view
 */

public class QuestionnaireView extends FrameLayout {

    private CirclePickerView mQuestionnaireView;

    public QuestionnaireView(Context context) {
        super(context);

        // fill questionnaire
        mQuestionnaireView = new CirclePickerView(context);
        mQuestionnaireView.setBackgroundResource(R.drawable.circle_picker_bg);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(mQuestionnaireView, params);
    }

    public void fillQuestionnaireInfo(@NonNull UserInfo userInfo) {
        // Capacity 7 matches the seven fields checked below.
        ArrayList items = new ArrayList<>(7);

        // put user interests in the questionnaire
        int idx = 1;
        Sport sport = userInfo.getSport();
        if(sport != null) {
            items.add(new StatisticItem(idx, sport));
            idx++;
        }
        if(userInfo.getPet() != null) {
            items.add(new StatisticItem(idx, userInfo.getPet()));
            idx++;
        }
        if(userInfo.getHobbie() != null) {
            items.add(new StatisticItem(idx, userInfo.getHobbie()));
            idx++;
        }
        if(userInfo.getReligion() != null) {
            items.add(new StatisticItem(idx, userInfo.getReligion()));
            idx++;
        }
        if(userInfo.getInterest() != null) {
            items.add(new StatisticItem(idx, userInfo.getInterest()));
            idx++;
        }

        // Degree and job type also need an id of 0 or more; a negative id leaves them out, unlike
        // the fields above, which only need to be non-null.
        if(userInfo.getDegree() != null && userInfo.getDegree().getId() >= 0){
            items.add(new StatisticItem(idx, userInfo.getDegree()));
            idx++;
        }

        if(userInfo.getJobType() != null && userInfo.getJobType().getId() >= 0){
            items.add(new StatisticItem(idx, userInfo.getJobType()));
        }

        // The third argument is 360 over the item count, e.g. 90 for four items; with no items it
        // is 360d/0, which is Infinity in double arithmetic rather than an exception.
        mQuestionnaireView.internalFill(items, 90, 360d / items.size(), -1, null);
        // Redraws the picker with the new items.
        mQuestionnaireView.invalidate();
    }
}
