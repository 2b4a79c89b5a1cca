/*
 * Maps each QuestionnaireItem category to its option type and to the matching UserInfo field, so
 * profile screens can list the options, read the current choice and store a new one without
 * per-category code. All three switches cover HOBBIES, INTERESTS, SPORT, RELIGION and PET, and any
 * other constant throws RuntimeException, so a new category must be added to each switch. A null
 * category throws NullPointerException from the switch.
 */
package com.mitevex.humanetcore.utils;

import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.enums.selectable.BaseItem;
import com.mitevex.humanetcore.model.enums.selectable.Hobby;
import com.mitevex.humanetcore.model.enums.selectable.Interest;
import com.mitevex.humanetcore.model.enums.selectable.Pet;
import com.mitevex.humanetcore.model.enums.selectable.QuestionnaireItem;
import com.mitevex.humanetcore.model.enums.selectable.Religion;
import com.mitevex.humanetcore.model.enums.selectable.Sport;

import java.util.List;

public class QuestionnaireHelper {

    @SuppressWarnings("unchecked")
    public static <T extends BaseItem> List<T> getValues(QuestionnaireItem questionnaireItem) {
        switch (questionnaireItem) {
            case HOBBIES:
                return (List<T>) Hobby.values();
            case INTERESTS:
                return (List<T>) Interest.values();
            case SPORT:
                return (List<T>) Sport.values();
            case RELIGION:
                return (List<T>) Religion.values();
            case PET:
                return (List<T>) Pet.values();
        }
        // Reached only for a constant that none of the cases match.
        throw new RuntimeException("unsupported QuestionnaireItem");
    }

    public static BaseItem getValue(UserInfo userInfo, QuestionnaireItem questionnaireItem) {
        switch (questionnaireItem) {
            case HOBBIES:
                // Returns the stored choice as is, which may be null if the user has not picked
                // one.
                return userInfo.getHobbie();
            case INTERESTS:
                return userInfo.getInterest();
            case SPORT:
                return userInfo.getSport();
            case RELIGION:
                return userInfo.getReligion();
            case PET:
                return userInfo.getPet();
        }
        throw new RuntimeException("unsupported QuestionnaireItem");
    }

    public static void setValue(UserInfo userInfo, BaseItem value, QuestionnaireItem questionnaireItem) {
        switch (questionnaireItem) {
            case HOBBIES:
                // A value of the wrong option type throws ClassCastException here, while null
                // passes the cast and is stored.
                userInfo.setHobbie((Hobby) value);
                return;
            case INTERESTS:
                userInfo.setInterest((Interest) value);
                return;
            case SPORT:
                userInfo.setSport((Sport) value);
                return;
            case RELIGION:
                userInfo.setReligion((Religion) value);
                return;
            case PET:
                userInfo.setPet((Pet) value);
                return;
        }
        throw new RuntimeException("unsupported QuestionnaireItem");
    }
}
