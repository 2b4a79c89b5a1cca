/*
 * A user entry in a rating list, parsed from JSON by a custom deserializer that adds the city and
 * country names in the current app user's language. The plain fields map through their
 * annotations, while mCity and mCountry are set only by the deserializer.
 */
package com.mitevex.humanetcore.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.model.enums.Language;

import java.lang.reflect.Type;
import java.util.Locale;

public class RatingUser extends BaseUser {
    @SerializedName("id")
    private int mId;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("my_percent")
    private int mPercent;

    private String mCity;
    private String mCountry;
    private Language mLang;

    public int getId() {
        return mId;
    }

    public String getUserName() {
        // A missing name part appears as the text null in the result.
        return mFirstName + " " + mLastName;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public float getRating() {
        return mRating;
    }

    public Language getLang() {
        return mLang;
    }

    public static class Deserializer implements JsonDeserializer<RatingUser> {

        @Override
        public RatingUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson with no registered adapters maps the annotated fields, so this
            // deserializer is not entered again.
            RatingUser user = new Gson().fromJson(json, RatingUser.class);
            // If any lookup fails, such as an absent key or no current user, the catch leaves the
            // remaining location fields null, so country may be set while city is not.
            try {
                String lang = AppUser.getInstance().get().getLanguage().toString().toLowerCase(Locale.getDefault());
                // If the language prints as ENG, the keys become country_eng and city_eng.
                String countryKey = "country_" + lang;
                user.mCountry = ((JsonObject) json).get(countryKey).getAsString();

                String cityKey = "city_" + lang;
                user.mCity = ((JsonObject) json).get(cityKey).getAsString();
            } catch (Exception e) {
                // localized location fields are optional
            }
            return user;
        }
    }

}
