package com.mitevex.humanetcore.model.enums.selectable;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;

/**
 * Questions of the questionnaire, in the order they are shown. QuestionnaireHelper maps each one
 * to its option list and to the matching UserInfo field.
 */
public enum QuestionnaireItem {
    HOBBIES(R.string.questionnaire_hobbies, R.string.questionnaire_search_hobbies),
    INTERESTS(R.string.questionnaire_interests, R.string.questionnaire_search_interests),
    SPORT(R.string.questionnaire_sport, R.string.questionnaire_search_sport),
    RELIGION(R.string.questionnaire_religion, R.string.questionnaire_search_religion),
    PET(R.string.questionnaire_pet, R.string.questionnaire_search_pet);

    private final int mTitleResId;
    private final int mSearchTitleResId;

    QuestionnaireItem(int titleResId, int searchTitleResId) {
        mTitleResId = titleResId;
        mSearchTitleResId = searchTitleResId;
    }

    /**
     * Header of the question in the profile editor.
     */
    public String getTitle() {
        return App.getInstance().getString(mTitleResId);
    }

    /**
     * Header of the question in the search filters.
     */
    public String getSearchTitle() {
        return App.getInstance().getString(mSearchTitleResId);
    }
}
