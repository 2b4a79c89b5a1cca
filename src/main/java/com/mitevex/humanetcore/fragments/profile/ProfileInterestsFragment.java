/*
 * Editing page where the user picks one answer per questionnaire category on circular pickers.
 * onCreateView takes the user being edited from mOnProfileFillListener and, for each
 * QuestionnaireItem, adds a header from the static Delegator and a CirclePickerView preselected
 * with the user's current answer. Pressing next reads each picker's current element back into that
 * same UserInfo through QuestionnaireHelper and passes it to EditProfileActivity.onFillProfile.
 * Other code can swap the header factory through init before views are built.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.EditProfileActivity;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.enums.selectable.BaseItem;
import com.mitevex.humanetcore.model.enums.selectable.QuestionnaireItem;
import com.mitevex.humanetcore.utils.QuestionnaireHelper;
import com.mitevex.humanetcore.views.widgets.CirclePickerView;

import java.util.ArrayList;
import java.util.List;

public class ProfileInterestsFragment extends BaseProfileFragment implements View.OnClickListener {

    /**
     * Default headers are centered, with line breaks turned into spaces, as wide as the pickers
     * and with margins on the top and sides only.
     */
    private static Delegator sDelegator = new Delegator() {
        @Override
        public View createTextView(Context context, String tabName) {
            TextView headerTextView = new TextView(context);
            headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            headerTextView.setText(tabName.replace("\n", " "));
            headerTextView.setTextSize(18);
            headerTextView.setTextColor(context.getResources().getColor(R.color.infoTextColor));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(App.WIDTH_WITHOUT_MARGINS, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(App.MARGIN, App.MARGIN, App.MARGIN, 0);
            headerTextView.setLayoutParams(layoutParams);

            return headerTextView;
        }
    };
    /**
     * The same object given by the listener; grabPickersInfo writes answers into it before it is
     * handed on.
     */
    private UserInfo mUserInfo;

    public static ProfileInterestsFragment newInstance() {
        ProfileInterestsFragment interestsFragment = new ProfileInterestsFragment();
        interestsFragment.setArguments(new Bundle());
        return interestsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_3, container, false);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        LinearLayout lContainer = (LinearLayout) view.findViewById(R.id.container);

        mUserInfo = mOnProfileFillListener.getUserInfo();

        QuestionnaireItem[] values = QuestionnaireItem.values();
        double radius;
        // With resize on selection the circle is larger (3/8 of the width) and images smaller
        // (1/8); otherwise the radius is 1/3 of the width and images 1/4.
        if (CirclePickerView.isResizeItemOnSelection()) {
            radius = App.WIDTH_WITHOUT_MARGINS * 3.0 / 8.0;
        } else {
            radius = App.WIDTH_WITHOUT_MARGINS / 3.0;
        }
        int imageSize = App.WIDTH_WITHOUT_MARGINS / (CirclePickerView.isResizeItemOnSelection() ? 8 : 4);

        // shrink images and widen the circle when 16 items don't fit on the circumference
        if (Math.PI * 2 * radius < imageSize * 16) {
            // Example without resize at width 800: radius 266.67 and image 200, circumference
            // about 1675 < 3200, so widthX is 104, diff 96, radius grows to 314.67 and the image
            // becomes (int)(128 * 0.8) = 102.
            int widthX = (int) (Math.PI * 2 * radius / 16);

            int diff = imageSize - widthX;
            radius += diff / 2.0;
            imageSize = (int) ((int) (widthX + diff * 0.25) * 0.8);
        }

        for (int i = 0; i < values.length; i++) {
            QuestionnaireItem qItem = values[i];
            final View textView = sDelegator.createTextView(getActivity(), qItem.getTitle());

            // Each header sits at index 2i and its picker at 2i+1, so categories appear in enum
            // order as header-picker pairs.
            lContainer.addView(textView, i * 2);

            CirclePickerView<BaseItem> circlePickerView = new CirclePickerView<>(getActivity());
            circlePickerView.setImageSize(imageSize);
            circlePickerView.setRadius(radius);
            circlePickerView.setBackgroundResource(R.drawable.circle_picker_bg);

            List<BaseItem> questionnaireItems = QuestionnaireHelper.getValues(qItem);
            int idx;

            final BaseItem value = QuestionnaireHelper.getValue(mUserInfo, qItem);
            if (value != null) {
                // Ids are 1-based positions in the option list.
                idx = value.getId();
                // для варианта Other подставляем заголовок из профиля пользователя
                if (value.isOtherOption()) {
                    final BaseItem baseItem = questionnaireItems.get(idx - 1);
                    baseItem.setTitle(value.getTitle());
                }
            } else {
                // -1 is passed to fill when the user has no answer for this category.
                idx = -1;
            }
            circlePickerView.fill(new ArrayList<>(questionnaireItems), idx, null);
            // The tag records the category so grabPickersInfo can map the picker's choice back to
            // the right field.
            circlePickerView.setTag(qItem);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(App.WIDTH_WITHOUT_MARGINS, App.WIDTH_WITHOUT_MARGINS);
            layoutParams.setMargins(App.MARGIN, 0, App.MARGIN, App.MARGIN);
            lContainer.addView(circlePickerView, i * 2 + 1, layoutParams);
        }
        // Returns the scroll to the top shortly after the pickers have been added.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.scrollTo(0, 0);
            }
        }, 100);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                grabPickersInfo();
                ((EditProfileActivity) getActivity()).onFillProfile(mUserInfo);
                break;
        }
    }

    /**
     * Walks every container child and reads only the pickers, skipping headers; without a view
     * nothing is written and the info keeps its earlier values.
     */
    private void grabPickersInfo() {
        if (getView() == null) {
            return;
        }
        LinearLayout lContainer = (LinearLayout) getView().findViewById(R.id.container);
        View child;
        for (int i = 0; i < lContainer.getChildCount(); i++) {
            child = lContainer.getChildAt(i);
            if (child instanceof CirclePickerView) {
                CirclePickerView<BaseItem> picker = (CirclePickerView<BaseItem>) child;
                BaseItem item = (BaseItem) picker.getCurrentElement();
                QuestionnaireHelper.setValue(mUserInfo, item, (QuestionnaireItem) picker.getTag());
            }
        }
    }

    /**
     * Static, so a replacement affects every instance whose view is created after this call.
     */
    public static void init(Delegator delegator) {
        sDelegator = delegator;
    }

    public static Delegator getDelegator() {
        return sDelegator;
    }

    public interface Delegator {
        View createTextView(Context context, String tabName);
    }

}
