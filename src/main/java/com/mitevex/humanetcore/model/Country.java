/*
 * Holds a country record from server JSON, with Russian, English and Spanish names plus a code,
 * and maps it to and from a database row. Unlike City.fromCursor, fromCursor here restores all
 * three names and the code and leaves mTitle null, so getTitle resolves the system-language name
 * on its first call and caches it. For a language outside the three cases, getTitle changes
 * nothing and returns whatever mTitle already held.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.enums.Language;

public class Country implements ILocationModel {
    @SerializedName("id")
    private int mId;
    @SerializedName("country_rus")
    private String mTitleRus;
    @SerializedName("country_eng")
    private String mTitleEng;
    @SerializedName("country_esp")
    private String mTitleEsp;
    @SerializedName("code")
    private String mCode;

    private String mTitle;

    public Country() {

    }

    public Country(String title) {
        mTitle = title;
    }

    public String getTitleRus() {
        return mTitleRus;
    }

    public void setTitleRus(String mTitleRus) {
        this.mTitleRus = mTitleRus;
    }

    public String getTitleEng() {
        return mTitleEng;
    }

    public void setTitleEng(String mTitleEng) {
        this.mTitleEng = mTitleEng;
    }

    public String getTitleEsp() {
        return mTitleEsp;
    }

    public void setTitleEsp(String mTitleEsp) {
        this.mTitleEsp = mTitleEsp;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public String getTitle() {
        // Resolution runs only while mTitle is null or empty, so once it is set a later system
        // language change does not alter it. Example: RUS with mTitle null copies mTitleRus into
        // mTitle.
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

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", mId);
        cv.put("name_eng", mTitleEng);
        cv.put("name_rus", mTitleRus);
        cv.put("name_esp", mTitleEsp);
        // Stored under country_code while the JSON key is code, and fromCursor reads it back from
        // the same column.
        cv.put("country_code", mCode);
        return cv;
    }

    public static Country fromCursor(Cursor c) {
        Country country = new Country();
        country.setId(c.getInt(c.getColumnIndex("id")));
        country.setTitleRus(c.getString(c.getColumnIndex("name_rus")));
        country.setTitleEsp(c.getString(c.getColumnIndex("name_esp")));
        country.setTitleEng(c.getString(c.getColumnIndex("name_eng")));
        // Assigned directly because the code has no setter.
        country.mCode = c.getString(c.getColumnIndex("country_code"));

        return country;
    }

    @Override
    public int getId() {
        return mId;
    }


    public void setId(int id) {
        this.mId = id;
    }

    public static class Response extends BaseResponse {
        /**
         * Gson fills this from a JSON array under the field's own name, countries.
         */
        private Country countries[];

        public Country[] getCountries() {
            return countries;
        }
    }
}
