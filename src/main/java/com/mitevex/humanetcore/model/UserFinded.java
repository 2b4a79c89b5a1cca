/*
 * Holds one user returned by a search, filled by Gson from the JSON keys in its SerializedName
 * annotations, and converts it to and from a flat database row through toContentValues and
 * fromCursor. City and country arrive as three language variants. getCity and getCountry pick one
 * by the system language on first use and cache it, and toContentValues stores only that resolved
 * name, so a user read back by fromCursor carries just that single name. Selectable choices are
 * stored as their getRequestParam strings and rebuilt through each type's getById. Tags and
 * required fields are stored comma-joined. compareTo orders users by rating, highest first.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.model.enums.selectable.Extreme;
import com.mitevex.humanetcore.model.enums.selectable.Game;
import com.mitevex.humanetcore.model.enums.selectable.Hobby;
import com.mitevex.humanetcore.model.enums.selectable.HowILook;
import com.mitevex.humanetcore.model.enums.selectable.Interest;
import com.mitevex.humanetcore.model.enums.selectable.NonGame;
import com.mitevex.humanetcore.model.enums.selectable.PartGames;
import com.mitevex.humanetcore.model.enums.selectable.Pet;
import com.mitevex.humanetcore.model.enums.selectable.Religion;
import com.mitevex.humanetcore.model.enums.selectable.Sport;
import com.mitevex.humanetcore.model.enums.selectable.Virtual;

import java.util.Arrays;
import java.util.List;

/**
 * User model from finding service.
 */
public class UserFinded extends BaseUser implements Comparable<UserFinded> {

    @SerializedName("id")
    private int mId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("city_rus")
    private String mCityRu;

    @SerializedName("city_eng")
    private String mCityEng;

    @SerializedName("city_esp")
    private String mCityEsp;

    /**
     * Has no SerializedName key. It caches the name chosen by getCity, or holds the single name
     * that fromCursor reads from the "city" column.
     */
    private String mCity;

    /**
     * Protected with no setter, so fromCursor assigns it directly.
     */
    @SerializedName("id_country")
    protected int mCountryId;

    @SerializedName("country_rus")
    private String mCountryRu;

    @SerializedName("country_eng")
    private String mCountryEng;

    @SerializedName("country_esp")
    private String mCountryEsp;

    /**
     * Has no SerializedName key. It caches the name chosen by getCountry, or holds the single name
     * that fromCursor reads from the "country" column.
     */
    private String mCountry;

    @SerializedName("id_city")
    protected int mCityId;

    @SerializedName("lang")
    private String mLang;

    @SerializedName("hobbie")
    private Hobby mHobby;

    @SerializedName("pets")
    private Pet mPets;

    @SerializedName("interest")
    private Interest mInterest;

    @SerializedName("religion")
    private Religion mReligion;

    @SerializedName("craft")
    private String mCraft;

    @SerializedName("sport")
    private Sport mSport;

    @SerializedName("extreme")
    private Extreme mExtreme;

    @SerializedName("game")
    private Game mGames;

    @SerializedName("non_game")
    private NonGame mNonGame;

    @SerializedName("virtual")
    private Virtual mVirtual;

    @SerializedName("how_i_look")
    private HowILook mHowILook;

    @SerializedName("part_games")
    private PartGames mPartGames;

    @SerializedName("tags")
    private List<String> mTags;

    /**
     * The only value compareTo looks at, and it is always written to the row, even when it is 0.
     */
    @SerializedName("rating")
    private float mRating;

    /**
     * Has no JSON key. It is stored in the "REQUIRED" column as one comma-joined string and split
     * back on read.
     */
    private String[] mRequiredFields;

    /**
     * User ID.
     *
     * @return ID.
     */
    public int getId() {
        return mId;
    }

    /**
     * See {@link #mId}.
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * See {@link #mFirstName}.
     */
    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    /**
     * See {@link #mLastName}.
     */
    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    /**
     * See{@link #mCity}.
     */
    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    /**
     * See {@link #mCountry}.
     */
    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    /**
     * See {@link #mLang}.
     */
    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    /**
     * See {@link #mHobby}.
     */
    public void setHobby(Hobby mHobby) {
        this.mHobby = mHobby;
    }

    /**
     * See {@link #mPets}.
     */
    public void setPets(Pet mPets) {
        this.mPets = mPets;
    }

    /**
     * See {@link #mInterest}.
     */
    public void setInterest(Interest mInterest) {
        this.mInterest = mInterest;
    }

    /**
     * See {@link #mReligion}.
     */
    public void setReligion(Religion mReligion) {
        this.mReligion = mReligion;
    }

    /**
     * See {@link #mCraft}.
     */
    public void setCraft(String mCraft) {
        this.mCraft = mCraft;
    }

    /**
     * See {@link #mSport}.
     */
    public void setSport(Sport mSport) {
        this.mSport = mSport;
    }

    /**
     * See {@link #mExtreme}.
     */
    public void setExtreme(Extreme mExtreme) {
        this.mExtreme = mExtreme;
    }

    /**
     * See {@link #mGames}.
     */
    public void setGames(Game mGames) {
        this.mGames = mGames;
    }

    /**
     * See {@link #mNonGame}.
     */
    public void setNonGame(NonGame mNonGame) {
        this.mNonGame = mNonGame;
    }

    /**
     * See {@link #mVirtual}.
     */
    public void setVirtual(Virtual mVirtual) {
        this.mVirtual = mVirtual;
    }

    /**
     * See {@link #mHowILook}.
     */
    public void setHowILook(HowILook mHowILook) {
        this.mHowILook = mHowILook;
    }

    /**
     * See {@link #mPartGames}.
     */
    public void setPartGames(PartGames mPartGames) {
        this.mPartGames = mPartGames;
    }

    /**
     * See {@link #mTags}.
     */
    public void setTags(List<String> mTags) {
        this.mTags = mTags;
    }

    public void setRating(float mRating) {
        this.mRating = mRating;
    }

    public String[] getRequiredFields() {
        // Returns the held array itself, so changes a caller makes to its elements show up in
        // later toContentValues output.
        return mRequiredFields;
    }

    public void setRequiredFields(String[] mRequiredFields) {
        this.mRequiredFields = mRequiredFields;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public int getCityId() {
        return mCityId;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public String getCity() {
        // The cache is filled only once. After a name is stored, a later change of system language
        // does not change it. If the system language matches none of the three cases, the field
        // stays null and the switch runs again on the next call.
        if (mCity == null) {
            // Example: with the system language ENG and mCityEng "Madrid", the first call stores
            // and returns "Madrid". Later calls return the cached value without checking the
            // language again.
            switch (Language.getSystem()) {
                case ENG:
                    mCity = mCityEng;
                    break;
                case RUS:
                    mCity = mCityRu;
                    break;
                case ESP:
                    mCity = mCityEsp;
                    break;
            }
        }
        return mCity;
    }

    public String getCountry() {
        // Same lazy, once-only caching as getCity, applied to the three country variants.
        if (mCountry == null) {
            switch (Language.getSystem()) {
                case ENG:
                    mCountry = mCountryEng;
                    break;
                case RUS:
                    mCountry = mCountryRu;
                    break;
                case ESP:
                    mCountry = mCountryEsp;
                    break;
            }
        }
        return mCountry;
    }

    public String getLang() {
        return mLang;
    }

    public Hobby getHobby() {
        return mHobby;
    }

    public Pet getPets() {
        return mPets;
    }

    public Interest getInterest() {
        return mInterest;
    }

    public Religion getReligion() {
        return mReligion;
    }

    public String getCraft() {
        return mCraft;
    }

    public Sport getSport() {
        return mSport;
    }

    public Extreme getExtreme() {
        return mExtreme;
    }

    public Game getGames() {
        return mGames;
    }

    public NonGame getNonGame() {
        return mNonGame;
    }

    public Virtual getVirtual() {
        return mVirtual;
    }

    public HowILook getHowILook() {
        return mHowILook;
    }

    public PartGames getPartGames() {
        return mPartGames;
    }

    public List<String> getTags() {
        return mTags;
    }

    public float getRating() {
        return mRating;
    }

    @Override
    public int compareTo(@NonNull UserFinded finded) {
        // Reverses the natural order: a rating of 4.5 against 3.0 returns -1, so sorting a list
        // puts the higher rating first. Equal ratings give 0. So does a NaN rating, because both
        // comparisons are then false.
        if (this.mRating > finded.mRating) {
            return -1;
        } else if (this.mRating < finded.mRating) {
            return 1;
        } else {
            return 0;
        }
    }

    public ContentValues toContentValues() {
        // The capacity of 15 is only a starting size. Up to 23 keys can be put, and the map grows
        // as needed.
        ContentValues values = new ContentValues(15);
        values.put("id", mId);
        // Stores the small avatar from the base class. fromCursor puts it back with setAvatar, so
        // only that one avatar value survives the round trip.
        values.put("avatar", getAvatarSmall());
        values.put("first_name", mFirstName);
        values.put("last_name", mLastName);
        values.put("craft", mCraft);
        // Calling getCity here also fills the mCity cache as a side effect. The row keeps one
        // localized name and no language variants.
        values.put("city", getCity());
        values.put("id_city", mCityId);
        values.put("country", getCountry());
        values.put("id_country", mCountryId);
        values.put("lang", mLang);
        // A null choice leaves its key out of the row entirely instead of storing null, so the
        // column falls back to whatever the table defines.
        if (mHobby != null) {
            values.put("hobbie", mHobby.getRequestParam());
        }
        if (mInterest != null) {
            values.put("interest", mInterest.getRequestParam());
        }
        if (mPets != null) {
            values.put("pets", mPets.getRequestParam());
        }
        if (mSport != null) {
            values.put("sport", mSport.getRequestParam());
        }
        if (mReligion != null) {
            values.put("religion", mReligion.getRequestParam());
        }
        if (mGames != null) {
            values.put("game", mGames.getRequestParam());
        }
        if (mNonGame != null) {
            values.put("non_game", mNonGame.getRequestParam());
        }
        if (mExtreme != null) {
            values.put("extreme", mExtreme.getRequestParam());
        }
        if (mVirtual != null) {
            values.put("virtual", mVirtual.getRequestParam());
        }
        if (mHowILook != null) {
            values.put("how_i_look", mHowILook.getRequestParam());
        }
        if (mPartGames != null) {
            values.put("part_games", mPartGames.getRequestParam());
        }
        if (mRequiredFields != null) {
            // Example: required fields {"a","b"} are stored as "a,b". An element that contains a
            // comma would split into two on read.
            values.put("REQUIRED", TextUtils.join(",", mRequiredFields));
        }
        values.put("rating", mRating);
        if (mTags != null) {
            // Tags are joined the same way, so ["x","y"] becomes "x,y". The comment above the tag
            // read in fromCursor describes how this is read back.
            values.put("tags", TextUtils.join(",", mTags));
        }
        return values;
    }

    public static UserFinded fromCursor(Cursor cursor) {
        // Expects the cursor to be on a row that has every column named below. Each value is
        // looked up by column name, not by position.
        UserFinded finded = new UserFinded();
        finded.setId(cursor.getInt(cursor.getColumnIndex("id")));
        finded.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        finded.setCraft(cursor.getString(cursor.getColumnIndex("craft")));
        finded.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        finded.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        // setCity and setCountry fill the cache fields directly, so getCity and getCountry return
        // these stored names and never consult the language variants, which stay null.
        finded.setCity(cursor.getString(cursor.getColumnIndex("city")));
        // There is no setter for the city and country ids, so they are assigned straight to the
        // fields.
        finded.mCityId = cursor.getInt(cursor.getColumnIndex("id_city"));
        finded.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        finded.mCountryId = cursor.getInt(cursor.getColumnIndex("id_country"));
        // Each selectable choice is rebuilt from its stored string through the type's getById. A
        // column that toContentValues left out is read here as well.
        finded.setHobby(Hobby.getById(cursor.getString(cursor.getColumnIndex("hobbie"))));
        finded.setInterest(Interest.getById(cursor.getString(cursor.getColumnIndex("interest"))));
        finded.setSport(Sport.getById(cursor.getString(cursor.getColumnIndex("sport"))));
        finded.setPets(Pet.getById(cursor.getString(cursor.getColumnIndex("pets"))));
        finded.setReligion(Religion.getById(cursor.getString(cursor.getColumnIndex("religion"))));
        finded.setGames(Game.getById(cursor.getString(cursor.getColumnIndex("game"))));
        finded.setNonGame(NonGame.getById(cursor.getString(cursor.getColumnIndex("non_game"))));
        finded.setExtreme(Extreme.getById(cursor.getString(cursor.getColumnIndex("extreme"))));
        finded.setVirtual(Virtual.getById(cursor.getString(cursor.getColumnIndex("virtual"))));
        finded.setHowILook(HowILook.getById(cursor.getString(cursor.getColumnIndex("how_i_look"))));
        finded.setPartGames(PartGames.getById(cursor.getString(cursor.getColumnIndex("part_games"))));
        // A null column leaves the tag list null, and an empty one gives no tags. Arrays.asList gives
        // a fixed-size list, so adding or removing tags on the result throws.
        String tags = cursor.getString(cursor.getColumnIndex("tags"));
        if (tags != null) {
            finded.setTags(tags.isEmpty() ? Arrays.<String>asList() : Arrays.asList(tags.split(",")));
        }
        String requiredFields = cursor.getString(cursor.getColumnIndex("REQUIRED"));
        // Unlike tags, an empty string is still split. "".split(",") gives one empty element, and
        // a trailing comma is dropped, so "a,b," gives {"a","b"}.
        if (requiredFields != null) {
            finded.setRequiredFields(requiredFields.split(","));
        }
        finded.setLang(cursor.getString(cursor.getColumnIndex("lang")));
        // Restores the rating that compareTo uses, so users loaded from the database sort the same
        // way as freshly parsed ones.
        finded.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
        return finded;
    }
}
