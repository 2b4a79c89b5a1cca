/*
 * Holds a user's full profile as parsed by Gson: names, location, birth date, education, job,
 * selectable choices, balances and per-category video statistics. It can be copied with a shallow
 * clone. City and country keep three language variants. The plain getters and setters read or
 * write the variant that matches the system language at the moment of the call, and the
 * setCityRus-style setters write one variant directly. Some values are derived lazily: language
 * falls back to the system language, and the statistics list is built once from a raw array and
 * cached in a transient field. UserResponse unwraps the profile from a JSON object under the key
 * "user".
 */
package com.mitevex.humanetcore.model;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.model.enums.selectable.Education;
import com.mitevex.humanetcore.model.enums.selectable.Extreme;
import com.mitevex.humanetcore.model.enums.selectable.Game;
import com.mitevex.humanetcore.model.enums.selectable.Hobby;
import com.mitevex.humanetcore.model.enums.selectable.HowILook;
import com.mitevex.humanetcore.model.enums.selectable.Interest;
import com.mitevex.humanetcore.model.enums.selectable.Job;
import com.mitevex.humanetcore.model.enums.selectable.NonGame;
import com.mitevex.humanetcore.model.enums.selectable.PartGames;
import com.mitevex.humanetcore.model.enums.selectable.Pet;
import com.mitevex.humanetcore.model.enums.selectable.Religion;
import com.mitevex.humanetcore.model.enums.selectable.Sport;
import com.mitevex.humanetcore.model.enums.selectable.Virtual;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * User profile model.
 */
public class UserInfo extends BaseUser implements Serializable, Cloneable {

    /**
     * Gender codes stored in mGender. The Sex annotation limits callers to these two values at
     * lint time only, not at run time.
     */
    public static final int MALE = 0; // Male user
    public static final int FEMALE = 1; // Female user

    /**
     * Allowed gender values.
     */
    @IntDef({FEMALE, MALE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Sex {
    }

    @SerializedName("id")
    private int id;
    public Boolean baseDataAdded = false;
    @SerializedName("first_name")
    private String mFName;
    @SerializedName("last_name")
    private String mLName;
    @SerializedName("patronymic")
    private String mPatronymic;
    /**
     * Kept as an int flag and exposed as a boolean. Only the value 1 counts as true.
     */
    @SerializedName("widget")
    private int mWidget;
    @SerializedName("lang")
    private Language mLanguage;
    /**
     * A new object, or JSON without a "gender" key, reports FEMALE, because Gson keeps field
     * initializers when it uses the no-arg constructor.
     */
    @SerializedName("gender")
    private int mGender = FEMALE;
    /**
     * Starts at -1 and stays -1 when the JSON has no "id_country" key. mCityId and mBirthDate
     * follow the same rule.
     */
    @SerializedName("id_country")
    private int mCountryId = -1;
    @SerializedName("country_rus")
    private String mCountryRus;
    @SerializedName("country_eng")
    private String mCountryEng;
    @SerializedName("country_esp")
    private String mCountryEsp;
    @SerializedName("id_city")
    private int mCityId = -1;
    @SerializedName("city_rus")
    private String mCityRus;
    @SerializedName("city_eng")
    private String mCityEng;
    @SerializedName("city_esp")
    private String mCityEsp;
    @SerializedName("birth_date")
    private long mBirthDate = -1;
    @SerializedName("degree")
    private Education mDegree;
    @SerializedName("school")
    private String mSchool;
    @SerializedName("university")
    private String mUniversity;
    @SerializedName("job")
    private Job mJobType;
    /**
     * Has no SerializedName key, so Gson maps it under its field name "mJobTitle".
     */
    private String mJobTitle;
    @SerializedName("hobbie")
    private Hobby mHobbie;
    @SerializedName("sport")
    private Sport mSport;
    @SerializedName("interest")
    private Interest mInterest;
    @SerializedName("pets")
    private Pet mPet;
    @SerializedName("religion")
    private Religion mReligion;
    @SerializedName("extreme")
    private Extreme mExtreme;
    @SerializedName("game")
    private Game mGames;
    @SerializedName("non_game")
    private NonGame mNonGame;
    @SerializedName("craft")
    private String mProfession;
    @SerializedName("relationship")
    private int mRelationship;
    @SerializedName("tokens")
    private int mTokens;

    /////////////////////////////////
    /////// profile fields //////
    /////////////////////////////////
    @SerializedName("phone")
    private String phone;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("part_games")
    private PartGames mPartGames;
    @SerializedName("virtual")
    private Virtual mVirtual;
    @SerializedName("how_i_look")
    private HowILook mHowILook;
    /**
     * Parsed from the "ggc" key. It is separate from balance, which has no annotation and is
     * matched by its plain field name.
     */
    @SerializedName("ggc")
    private float mGameBalanceValue;
    private float balance;
    /**
     * One entry per category position. getCategoryStatisticList uses the position as the category
     * index and reads null entries as 0.
     */
    @SerializedName("category_stat")
    private Float[] mVideoStatistic;
    /**
     * Transient, so neither Gson nor Java serialization keeps it. After deserialization it is
     * rebuilt from mVideoStatistic on first use.
     */
    private transient List<VideoStatistic> mVideoStatisticsList;
    ///////////////////
    // Setters/Getters
    ///////////////////

    public float getBalance() {
        return balance;
    }

    public void setGameBalanceValue(float mGameBalanceValue) {
        this.mGameBalanceValue = mGameBalanceValue;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    // auxiliary method
    public List<VideoStatistic> getCategoryStatisticList() {
        // The list is built only once and then cached. If the raw array is null, this returns null
        // and caches nothing, so a later call tries again.
        if (mVideoStatisticsList == null) {
            if (mVideoStatistic != null) {
                List<VideoStatistic> videoStatistics = new ArrayList<>(mVideoStatistic.length);
                for (int i = 0; i < mVideoStatistic.length; i++) {
                    float v = mVideoStatistic[i] == null ? 0 : mVideoStatistic[i];
                    // Scales each value by 1000 and truncates it: 0.1239 becomes 123, and a null
                    // entry becomes 0. Positions for which create returns null are left out.
                    VideoStatistic vs = VideoStatistic.create(i, (int) (v * 1000));
                    if (vs != null) {
                        videoStatistics.add(vs);
                    }
                }
                Collections.sort(videoStatistics, new Comparator<VideoStatistic>() {
                    @Override
                    public int compare(VideoStatistic lhs, VideoStatistic rhs) {
                        // Orders by id, highest first. For equal ids it returns -1 rather than 0.
                        return rhs.getId() > lhs.getId() ? 1 : -1;
                    }
                });
                mVideoStatisticsList = videoStatistics;
            }
        }
        return mVideoStatisticsList;
    }

    public String getFName() {
        // Returns an empty string in place of null. getLName and getPatronymic do the same.
        return mFName == null ? "" : mFName;
    }

    public void setFName(String FName) {
        mFName = FName;
    }

    public String getLName() {
        return mLName == null ? "" : mLName;
    }

    public void setLName(String LName) {
        mLName = LName;
    }

    public String getPatronymic() {
        return mPatronymic == null ? "" : mPatronymic;
    }

    public void setPatronymic(String patronymic) {
        mPatronymic = patronymic;
    }

    public boolean isWidget() {
        // Any stored value other than 1, such as 2, reads as false. setWidget writes only 1 or 0.
        return mWidget == 1;
    }

    public void setWidget(boolean widget) {
        mWidget = widget ? 1 : 0;
    }

    public String getFullName() {
        // Starts with the first name (empty if null), then appends the patronymic and last name
        // with a space before each, but only when they are non-empty. Example: "A", "B", "C" gives
        // "A B C". With no first name and only last name "C" it gives " C", with a leading space.
        String name = getFName();
        if (!TextUtils.isEmpty(mPatronymic)) {
            name += " " + mPatronymic;
        }
        if (!TextUtils.isEmpty(mLName)) {
            name += " " + mLName;
        }
        return name;
    }

    public Language getLanguage() {
        // The first call with no language set copies the current system language into the field.
        // From then on the stored value is returned even if the system language changes.
        if (mLanguage == null) {
            mLanguage = Language.getSystem();
        }
        return mLanguage;
    }

    public void setLanguage(Language language) {
        mLanguage = language;
    }

    @Sex
    public int getGender() {
        return mGender;
    }

    public void setGender(@Sex int gender) {
        mGender = gender;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    public long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(long birthDate) {
        mBirthDate = birthDate;
    }

    public Education getDegree() {
        return mDegree;
    }

    public void setDegree(Education degree) {
        mDegree = degree;
    }

    public String getSchool() {
        return mSchool;
    }

    public void setSchool(String school) {
        mSchool = school;
    }

    public String getUniversity() {
        return mUniversity;
    }

    public void setUniversity(String university) {
        mUniversity = university;
    }

    public Job getJobType() {
        return mJobType;
    }

    public void setJobType(Job jobType) {
        mJobType = jobType;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public Hobby getHobbie() {
        return mHobbie;
    }

    public void setHobbie(Hobby hobbie) {
        mHobbie = hobbie;
    }

    public Sport getSport() {
        return mSport;
    }

    public void setSport(Sport sport) {
        mSport = sport;
    }

    public Interest getInterest() {
        return mInterest;
    }

    public void setInterest(Interest interest) {
        mInterest = interest;
    }

    public Pet getPet() {
        return mPet;
    }

    public void setPet(Pet pet) {
        mPet = pet;
    }

    public Religion getReligion() {
        return mReligion;
    }

    public void setReligion(Religion religion) {
        mReligion = religion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountry() {
        // Reads the system language on every call and does not fall back to another variant. Under
        // RUS it returns mCountryRus even when that is null and mCountryEng is set. Any language
        // other than ENG or RUS uses the Spanish field.
        switch (Language.getSystem()) {
            case ENG:
                return mCountryEng;
            case RUS:
                return mCountryRus;
            case ESP:
            default:
                return mCountryEsp;
        }
    }

    public void setCountry(String Country) {
        // Writes only the variant for the current system language and leaves the other two
        // unchanged. Any language other than ENG or RUS writes the Spanish field.
        switch (Language.getSystem()) {
            case ENG:
                mCountryEng = Country;
                break;
            case RUS:
                mCountryRus = Country;
                break;
            case ESP:
            default:
                mCountryEsp = Country;
        }
    }

    public String getCity() {
        // Same per-call language choice as getCountry, with the Spanish field as the fallback.
        switch (Language.getSystem()) {
            case ENG:
                return mCityEng;
            case RUS:
                return mCityRus;
            case ESP:
            default:
                return mCityEsp;
        }
    }

    public void setCity(String City) {
        // Same per-call language choice as setCountry: it writes one city variant and keeps the
        // others.
        switch (Language.getSystem()) {
            case ENG:
                mCityEng = City;
                break;
            case RUS:
                mCityRus = City;
                break;
            case ESP:
            default:
                mCityEsp = City;
        }
    }

    public String getProfession() {
        return mProfession;
    }

    public void setProfession(String profession) {
        mProfession = profession;
    }

    public void setCountryRus(String countryRus) {
        mCountryRus = countryRus;
    }

    public void setCountryEng(String countryEng) {
        mCountryEng = countryEng;
    }

    public void setCountryEsp(String countryEsp) {
        mCountryEsp = countryEsp;
    }

    public void setCityRus(String cityRus) {
        mCityRus = cityRus;
    }

    public void setCityEng(String cityEng) {
        mCityEng = cityEng;
    }

    public void setCityEsp(String cityEsp) {
        mCityEsp = cityEsp;
    }

    public int getRelationship() {
        return mRelationship;
    }

    public void setRelationship(int relationship) {
        mRelationship = relationship;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTokens(int mTokens) {
        this.mTokens = mTokens;
    }

    public Extreme getExtreme() {
        return mExtreme;
    }

    public void setExtreme(Extreme mExtreme) {
        this.mExtreme = mExtreme;
    }

    public Game getGames() {
        return mGames;
    }

    public void setGames(Game mGames) {
        this.mGames = mGames;
    }

    public NonGame getNonGame() {
        return mNonGame;
    }

    public void setNonGame(NonGame mNonGame) {
        this.mNonGame = mNonGame;
    }

    public Virtual getVirtual() {
        return mVirtual;
    }

    public void setVirtual(Virtual mVirtual) {
        this.mVirtual = mVirtual;
    }

    public PartGames getPartGames() {
        return mPartGames;
    }

    public void setPartGames(PartGames mPartGames) {
        this.mPartGames = mPartGames;
    }

    public HowILook getHowILook() {
        return mHowILook;
    }

    public void setHowILook(HowILook mHowILook) {
        this.mHowILook = mHowILook;
    }

    public float getRating() {
        return mRating;
    }

    @Override
    public UserInfo clone() {
        UserInfo clone = null;
        try {
            // Object.clone makes a shallow copy. The raw statistics array, the cached statistics
            // list and every object reference are shared with the original. If clone throws, the
            // stack trace is printed and null is returned.
            clone = (UserInfo) super.clone();
        } catch (Exception pEx) {
            pEx.printStackTrace();
        }
        return clone;
    }

    public float getGameBalanceValue() {
        return mGameBalanceValue;
    }

    public boolean isMe() {
        // Compares this profile's id with the uid returned by AppUser.getInstance(), so that
        // singleton must be reachable whenever this is called.
        return getId() == AppUser.getInstance().getUid();
    }

    public int getTokens() {
        return mTokens;
    }

    /**
     * Gson target for a response of the form {"user": {...}}. getUserInfo returns null when that
     * key is absent.
     */
    public static class UserResponse {
        @SerializedName("user")
        private UserInfo mUserInfo;

        public UserInfo getUserInfo() {
            return mUserInfo;
        }
    }
}
