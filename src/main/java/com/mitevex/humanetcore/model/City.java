/*
 * Holds a city record that arrives from the server as JSON with Russian, English and Spanish
 * names, and moves it to and from a local database row. getTitle picks the name for the system
 * language on first use and caches it in mTitle, so a later language change has no effect until
 * the title is cleared. Unlike the JSON path, fromCursor stores only the one localized name, and
 * it goes straight into mTitle.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.enums.Language;

public class City implements ILocationModel {
    @SerializedName("id")
    private int mId;
    @SerializedName("city_rus")
    private String mTitleRus;
    @SerializedName("city_eng")
    private String mTitleEng;
    @SerializedName("city_esp")
    private String mTitleEsp;
    @SerializedName("id_country")
    private int mCountryId;

    /**
     * Display title, set directly by the String constructor or fromCursor, or filled lazily by
     * getTitle.
     */
    private String mTitle;

    public City() {

    }

    public City(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        // Resolution runs only while the title is null or empty, and if the chosen localized name
        // is also null the next call tries again. Example: system language ESP with mTitle null
        // stores and returns mTitleEsp.
        if (TextUtils.isEmpty(mTitle)) {
            switch (Language.getSystem()) {
                case RUS:
                    setTitle(mTitleRus);
                    break;
                case ENG:
                    setTitle(mTitleEng);
                    break;
                case ESP:
                    setTitle(mTitleEsp);
                    break;
            }
        }

        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Column names differ from the JSON keys (city_eng becomes name_eng), and fromCursor reads
     * these same columns back.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", mId);
        cv.put("name_eng", mTitleEng);
        cv.put("name_rus", mTitleRus);
        cv.put("name_esp", mTitleEsp);
        cv.put("country_id", mCountryId);
        return cv;
    }

    public static City fromCursor(Cursor c) {
        City city = new City();
        city.setId(c.getInt(c.getColumnIndex("id")));
        String name;
        switch (Language.getSystem()) {
            case RUS:
                name = c.getString(c.getColumnIndex("name_rus"));
                break;
            case ESP:
                name = c.getString(c.getColumnIndex("name_esp"));
                break;
            case ENG:
                name = c.getString(c.getColumnIndex("name_eng"));
                break;
            default:
                name = "";
                break;
        }
        city.setTitle(name);
        city.setCountryId(c.getInt(c.getColumnIndex("country_id")));
        return city;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }

    public static class Response extends BaseResponse {
        private City cities[];

        public City[] getCities() {
            return cities;
        }
    }
}
