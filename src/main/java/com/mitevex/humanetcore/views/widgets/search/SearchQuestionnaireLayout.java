/*
 * Shows a scrollable stack of circle pickers, one per QuestionnaireItem with a title above each,
 * for choosing questionnaire filters in search. Each picker is tagged with its QuestionnaireItem
 * and reports picks to onPick, which stores the picked id in the matching field. grabSearchInfo
 * later copies every field that holds a pick into the ArgsMap.
 */
package com.mitevex.humanetcore.views.widgets.search;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.fragments.profile.ProfileInterestsFragment;
import com.mitevex.humanetcore.interfaces.CirclePickerItem;
import com.mitevex.humanetcore.model.enums.selectable.QuestionnaireItem;
import com.mitevex.humanetcore.utils.QuestionnaireHelper;
import com.mitevex.humanetcore.views.behaviour.IGrabSearchInfo;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that shows questionnaire in search
 */

public class SearchQuestionnaireLayout extends ScrollView implements IGrabSearchInfo, CirclePickerView.OnPickListener {

    /**
     * Picked ids per questionnaire item; -1 means no pick and keeps that argument out of the
     * search.
     */
    int mInterest = -1;
    int mSport = -1;
    int mHobby = -1;
    int mReligion = -1;
    int mPets = -1;

    public SearchQuestionnaireLayout(Context context) {
        super(context);

        LinearLayout contentLayout = new LinearLayout(context);
        addView(contentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        QuestionnaireItem[] items = QuestionnaireItem.values();

        // fill parameters
        double radius;
        // The larger radius and smaller images are used when pickers resize items on selection.
        if (CirclePickerView.isResizeItemOnSelection()) {
            radius = App.WIDTH_WITHOUT_MARGINS * 3d / 8d;
        } else {
            radius = App.WIDTH_WITHOUT_MARGINS / 3d;
        }
        int imageSize = App.WIDTH_WITHOUT_MARGINS / (CirclePickerView.isResizeItemOnSelection() ? 8 : 4);

        // check for obvious overlapping circles
        double circleLength = Math.PI * radius * 2;
        int maxCircleLen = 16 * imageSize;
        if (circleLength < maxCircleLen) {
            circleLength = (int) (circleLength / 16);
            radius += (imageSize - circleLength) / 2;
            imageSize = (int) (circleLength + (imageSize - circleLength) / 4);
            imageSize = (int) (0.8 * imageSize);
        }

        for (QuestionnaireItem item : items) {
            // add title
            contentLayout.addView(ProfileInterestsFragment.getDelegator()
                    .createTextView(getContext(), item.getSearchTitle()));

            CirclePickerView pickerView = new CirclePickerView(context);
            pickerView.setImageSize(imageSize);
            pickerView.setRadius(radius);
            pickerView.setBackgroundResource(R.drawable.circle_picker_bg);
            List values = QuestionnaireHelper.getValues(item);
            // The picker gets its own copy of the helper's list.
            pickerView.fill(new ArrayList(values), -1, this);
            // The tag lets onPick tell which questionnaire item a pick came from.
            pickerView.setTag(item);

            // Square picker as wide as the usable screen width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.WIDTH_WITHOUT_MARGINS, App.WIDTH_WITHOUT_MARGINS);
            params.setMargins(App.MARGIN, 0, App.MARGIN, App.MARGIN);
            contentLayout.addView(pickerView, params);
        }

    }

    @Override
    public void grabSearchInfo(ArgsMap args) {
        if (mInterest > -1) {
            args.put("interest", mInterest);
        }
        if (mSport > -1) {
            args.put("sport", mSport);
        }
        if (mReligion > -1) {
            args.put("religion", mReligion);
        }
        if (mHobby > -1) {
            args.put("hobbie", mHobby);
        }
        if (mPets > -1) {
            args.put("pet", mPets);
        }
    }

    @Override
    public void onPick(View v, CirclePickerItem item) {
        // Picks from an item with no case below leave every field unchanged.
        QuestionnaireItem questionnaireItem = ((QuestionnaireItem) v.getTag());
        switch (questionnaireItem) {
            case HOBBIES:
                mHobby = item.getId();
                break;

            case INTERESTS:
                mInterest = item.getId();
                break;

            case SPORT:
                mSport = item.getId();
                break;

            case RELIGION:
                mReligion = item.getId();
                break;

            case PET:
                mPets = item.getId();
                break;
        }
    }
}
