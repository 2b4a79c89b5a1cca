/*
 * Category model that is built from server JSON by the nested Deserializer and stored in and read
 * from a local table. It keeps titles in three languages. getTitle picks one by system language
 * and caches it. reorder filters a category list and rearranges it for display, putting the
 * favorites, all-videos, advertising and main entries near the middle. getFromDatabase loads one
 * category by id and video type.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.model.enums.VideoType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Category implements SimpleListItem, ILocationModel {

    /**
     * Negative ids mark entries that are not real categories; reorder and isAllOrFavorite test for
     * them, and reorder treats id 0 as advertising.
     */
    public static final int ALL_ID = -2;
    public static final int FAVORITES_ID = -1;

    @SerializedName("id")
    private int mId;
    @SerializedName("category_eng")
    private String mTitleEng;
    @SerializedName("category_esp")
    private String mTitleEsp;
    @SerializedName("category_rus")
    private String mTitleRus;
    @SerializedName("thumb")
    private String mThumb;
    /**
     * Free-form parameters. isEmoticon reads the "emoticones" key, and the whole map is stored as
     * JSON text.
     */
    @SerializedName("params")
    private HashMap<String, Object> mParams;
    /**
     * Boxed so that a value missing from the JSON stays null; isMain and isTech read null as
     * false.
     */
    @SerializedName("main")
    private Boolean mMain;
    @SerializedName("tech")
    private Boolean mTech;
    @SerializedName("count")
    private int mVideosCount;

    /**
     * Cached display title. getTitle fills it from the language fields only while it is empty.
     */
    private String mTitle;

    public Category() {
    }

    public Category(int id) {
        mId = id;
    }

    public Category(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public int getVideosCount() {
        return mVideosCount;
    }

    public void setVideosCount(int videosCount) {
        mVideosCount = videosCount;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public boolean isMain() {
        return mMain != null && mMain;
    }

    public void setMain(boolean main) {
        mMain = main;
    }

    /**
     * A non-empty title stays cached even if the language changes later. If the chosen language's
     * title is null, or no case matches, the result is "" and the next call tries again.
     */
    @Override
    public String getTitle() {

        if (TextUtils.isEmpty(mTitle)) {//TODO:reinit title after language changed
            switch (Language.getSystem()) {
                case RUS:
                    setTitle(mTitleRus);
                    break;
                case ESP:
                    setTitle(mTitleEsp);
                    break;
                case ENG:
                    setTitle(mTitleEng);
                    break;
            }
        }
        if (mTitle == null) {
            mTitle = "";
        }
        return mTitle;
    }

    /**
     * The match uses equals("1"), so only a string "1" counts. Gson turns a JSON number 1 in an
     * untyped map into the Double 1.0, which does not match.
     */
    public boolean isEmoticon(){
        return mParams != null && mParams.containsKey("emoticones") && mParams.get("emoticones").equals("1");
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isAllOrFavorite() {
        return getId() == Category.FAVORITES_ID || getId() == Category.ALL_ID;
    }

    /**
     * Stores params as JSON text and main and tech as 1 or 0. getImage turns a null thumb into "".
     * Neither the cached title nor a video_type value is put here.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(5);
        cv.put("id", getId());
        cv.put("name_eng", mTitleEng);
        cv.put("name_esp", mTitleEsp);
        cv.put("name_rus", mTitleRus);
        cv.put("thumb", getImage());
        cv.put("video_count", getVideosCount());
        cv.put("main", isMain() ? 1 : 0);
        cv.put("tech", isTech() ? 1 : 0);
        if (getParams() != null)
            cv.put("params", new Gson().toJson(getParams()));
        return cv;
    }

    /**
     * Does the reverse of toContentValues: 1 reads as true and params are parsed back from JSON.
     * The title is left unset, so getTitle works it out from the language fields.
     */
    public static Category fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String nameEng = cursor.getString(cursor.getColumnIndex("name_eng"));
        String nameEsp = cursor.getString(cursor.getColumnIndex("name_esp"));
        String nameRus = cursor.getString(cursor.getColumnIndex("name_rus"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String params = cursor.getString(cursor.getColumnIndex("params"));
        int videosCount = cursor.getInt(cursor.getColumnIndex("video_count"));
        boolean main = cursor.getInt(cursor.getColumnIndex("main")) == 1;
        boolean tech = cursor.getInt(cursor.getColumnIndex("tech")) == 1;

        Category category = new Category(id);
        category.setTitleEng(nameEng);
        category.setTitleEsp(nameEsp);
        category.setTitleRus(nameRus);
        category.setThumb(thumb);
        category.setVideosCount(videosCount);
        category.setMain(main);
        category.setTech(tech);
        category.setParams(new Gson().fromJson(params, HashMap.class));

        return category;
    }

    /**
     * Compares id, title and image. Calling getTitle and getImage here can fill their cached
     * values on either object.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof Category)) return false;

        return getId() == ((Category) o).getId()
                && getTitle().equals(((Category) o).getTitle())
                && getImage().equals(((Category) o).getImage());
    }

    /**
     * Changes the given list and returns it, and a null list gives a new empty one. Example with
     * six ordinary entries a to f: half is 3, so favorites go in at 3, all-videos at 4 and
     * advertising at 5. Main then goes in at 3, which gives a b c main fav all adv d e f.
     */
    public static java.util.List<Category> reorder(java.util.List<Category> categories) {
        if (categories != null) {

            // delete categories with no videos
            for (int i = categories.size() - 1; i >= 0; i--) {
                if (categories.get(i).getVideosCount() == 0) categories.remove(i);
            }

            // Special entries with a zero video count were already dropped above, so they are
            // never reinserted.
            Category favorite = null, allVideos = null, advertising = null, main = null;

            // The loop walks backward so that each removal cannot shift an index that has not been
            // visited yet.
            for (int i = categories.size() - 1; i >= 0; i--) {

                Category category = categories.get(i);

                if (category.getId() == ALL_ID) allVideos = categories.remove(i);
                else if (category.getId() == FAVORITES_ID) favorite = categories.remove(i);
                else if (category.getId() == 0) advertising = categories.remove(i);
                else if (category.isMain()) main = categories.remove(i);
            }

            // half counts only the ordinary entries left after the special ones were taken out.
            int half = categories.size() / 2;

            if (favorite != null) {
                categories.add(half, favorite);
            }

            if (allVideos != null) {
                // Falls back to appending when the index would be past the end. With no ordinary
                // entries, favorites go to 0 and all-videos is appended after them.
                if (half + 1 < categories.size()) categories.add(half + 1, allVideos);
                else categories.add(allVideos);
            }

            if (advertising != null) {
                if (half + 2 < categories.size())
                    categories.add(half + 2, advertising);
                else categories.add(advertising);
            }

            // Main goes in last at half, which pushes the special entries already placed one step
            // to the right.
            if (main != null) {
                if (half < categories.size())
                    categories.add(half, main);
                else categories.add(main);
            }

        } else categories = new ArrayList<>(0);

        return categories;
    }

    public boolean isTech() {
        return mTech != null && mTech;
    }

    public void setTech(boolean tech) {
        this.mTech = tech;
    }

    public HashMap<String, Object> getParams() {
        return mParams;
    }

    public void setParams(HashMap<String, Object> params) {
        mParams = params;
    }

    public void setTitleRus(String titleRus) {
        mTitleRus = titleRus;
    }

    public void setTitleEng(String titleEng) {
        mTitleEng = titleEng;
    }

    public void setTitleEsp(String titleEsp) {
        mTitleEsp = titleEsp;
    }

    @Override
    public String getImage() {
        if (mThumb == null) {
            mThumb = "";
        }
        return mThumb;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    /**
     * Named concrete list type of categories.
     */
    public static class List extends ArrayList<Category> {
    }

    /**
     * Video type MY_CHOICE is looked up as NEWS rows. Only the first matching row is used, and
     * null is returned when no row matches.
     */
    public static Category getFromDatabase(int categoryId, VideoType videoType) {
        if (videoType.equals(VideoType.MY_CHOICE)) {
            videoType = VideoType.NEWS;
        }
        Cursor cursor = App.getInstance().getContentResolver()
                .query(ContentDescriptor.Categories.URI, null, "id=" + categoryId
                                + " AND video_type=" + videoType.getId(),
                        null, null);

        if (cursor != null && cursor.moveToFirst()) {
            Category category = Category.fromCursor(cursor);
            cursor.close();

            return category;
        }

        return null;
    }

    /**
     * Each field is set only when its key is present and not JSON null, so missing keys keep the
     * defaults of the no-argument constructor. The main and tech flags are read as ints, and 1
     * means true.
     */
    public static class Deserializer implements JsonDeserializer<Category> {

        private static final String ID = "id";
        private static final String CATEGORY_ESP = "category_esp";
        private static final String CATEGORY_RUS = "category_rus";
        private static final String CATEGORY_ENG = "category_eng";
        private static final String VIDEO_COUNT = "count";
        private static final String THUMB = "thumb";
        private static final String MAIN = "main";
        private static final String TECH = "tech";
        private static final String PARAMS = "params";

        @Override
        public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Category category = new Category();

            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has(ID)) {
                JsonElement element = jsonObject.get(ID);
                if (element != null && !element.isJsonNull())
                    category.setId(element.getAsInt());
            }

            if (jsonObject.has(CATEGORY_ESP)) {
                JsonElement element = jsonObject.get(CATEGORY_ESP);
                if (element != null && !element.isJsonNull())
                    category.setTitleEsp(element.getAsString());
            }

            if (jsonObject.has(CATEGORY_RUS)) {
                JsonElement element = jsonObject.get(CATEGORY_RUS);
                if (element != null && !element.isJsonNull())
                    category.setTitleRus(element.getAsString());
            }

            if (jsonObject.has(CATEGORY_ENG)) {
                JsonElement element = jsonObject.get(CATEGORY_ENG);
                if (element != null && !element.isJsonNull())
                    category.setTitleEng(element.getAsString());
            }

            if (jsonObject.has(VIDEO_COUNT)) {
                JsonElement element = jsonObject.get(VIDEO_COUNT);
                if (element != null && !element.isJsonNull())
                    category.setVideosCount(jsonObject.get(VIDEO_COUNT).getAsInt());
            }

            if (jsonObject.has(THUMB)) {
                JsonElement element = jsonObject.get(THUMB);
                if (element != null && !element.isJsonNull())
                    category.setThumb(element.getAsString());
            }

            if (jsonObject.has(MAIN)) {
                JsonElement element = jsonObject.get(MAIN);
                if (element != null && !element.isJsonNull())
                    category.setMain(element.getAsInt() == 1);
            }
            if (jsonObject.has(TECH)) {
                JsonElement element = jsonObject.get(TECH);
                if (element != null && !element.isJsonNull())
                    category.setTech(element.getAsInt() == 1);
            }
            // Params are read without a null check, so a JSON null here leaves params null.
            if (jsonObject.has(PARAMS)) {
                JsonElement element = jsonObject.get(PARAMS);
                category.setParams(new Gson().fromJson(element, HashMap.class));
            }

            return category;
        }
    }

    /**
     * Server response holding the categories array, which Gson fills from the "categories" field
     * by its name.
     */
    public static class Response extends BaseResponse {

        private Category[] categories;

        public Category[] getCategories() {
            return categories;
        }
    }

}
