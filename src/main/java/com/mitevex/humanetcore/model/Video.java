/*
 * Carries one published video as it comes from the server and as it is cached in a local database
 * table. Gson fills the annotated fields by their JSON keys, and the nested Deserializer then sets
 * city and country from keys chosen by the current language. toContentValues writes a row whose
 * column names fromCursor reads back, so the two methods must change together. Booleans travel as
 * 1 or 0 and tags as one comma-joined string. Neither database method writes or reads the comment
 * list or the author photo URL, so they do not survive a round trip through the table.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.utils.GsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Video implements Serializable {

    @SerializedName("media")
    private String mUrl;

    @SerializedName("short_url")
    private String mShortUrl;

    @SerializedName("thumb")
    private String mThumbUrl;

    @SerializedName("created_at")
    private long mCreatedAt;

    @SerializedName("author_id")
    private int mAuthorId;

    @SerializedName("author_nickname")
    private String mAuthorName;

    @SerializedName("author_photo")
    private String mAuthorPhotoUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("views")
    private int mViews;

    @SerializedName("likes")
    private int mLikes;

    @SerializedName("replays")
    private int mReplays;

    @SerializedName("comments")
    private int mCommentsCount;

    @SerializedName("id")
    private int mVideoId;

    /**
     * Nested comments from the JSON key comment. There is no setter and no database column for
     * them, so a Video built by fromCursor has null here.
     */
    @SerializedName("comment")
    private List<Comment> mComments;

    @SerializedName("id_smile")
    private int mSmileId;

    @SerializedName("my_mark")
    private int mMyMark;

    @SerializedName("params")
    private String mParams;

    /**
     * Boxed so that a missing JSON key leaves null rather than false. isSmileGuessed turns null
     * into false.
     */
    @SerializedName("guess")
    private Boolean mSmileGuessed;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("length")
    private float mLength;

    public float getLength() {
        return mLength;
    }

    public void setLength(float length) {
        this.mLength = length;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    /**
     * Copies the array's elements into a new ArrayList, so later writes to the array do not change
     * the tags. fromCursor uses this overload after splitting the stored string.
     */
    public void setTags(String[] tags) {
        ArrayList<String> arrayList = new ArrayList<String>(tags.length);
        Collections.addAll(arrayList, tags);
        this.tags = arrayList;
    }

    /**
     * Keeps the given list itself, so the caller and this Video share one list.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void setVideoId(int videoId) {
        this.mVideoId = videoId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        this.mAuthorId = authorId;
    }

    public int getSmileId() {
        return mSmileId;
    }

    public void setSmileId(int smileId) {
        this.mSmileId = smileId;
    }

    public int getViews() {
        return mViews;
    }

    public void setViews(int views) {
        this.mViews = views;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.mCommentsCount = commentsCount;
    }

    public int getLikes() {
        return mLikes;
    }

    public void setLikes(int likes) {
        this.mLikes = likes;
    }

    public int getReplays() {
        return mReplays;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setReplays(int replays) {
        this.mReplays = replays;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public int getReplyId() {
        return mReplyId;
    }

    public void setReplyId(int replyId) {
        this.mReplyId = replyId;
    }

    public int getPetId() {
        return mPetId;
    }

    public void setPetId(int petId) {
        this.mPetId = petId;
    }

    /**
     * These fields are declared after the accessors that use them. Gson maps fields by annotation,
     * so their position in the class does not matter.
     */
    @SerializedName("id_category")
    private int mCategoryId;

    @SerializedName("id_reply")
    private int mReplyId;

    @SerializedName("id_pet")
    private int mPetId;

    /**
     * Boxed for the same reason as mSmileGuessed. isAvailable maps null to false and so never
     * returns null.
     */
    @SerializedName("available")
    private Boolean mAvailable;

    @SerializedName("earn")
    private int mEarn;

    @SerializedName("cost")
    private int mCost;

    @SerializedName("type")
    private int mType;

    /**
     * These fields have no JSON name annotation. The Deserializer fills them from
     * language-specific keys, and the table stores them in id_city and id_country.
     */
    private String mCity;
    private String mCountry;

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        this.mAuthorName = authorName;
    }

    public String getAuthorPhotoUrl() {
        return mAuthorPhotoUrl;
    }

    public void setAuthorPhotoUrl(String userPhotoUrl) {
        this.mAuthorPhotoUrl = userPhotoUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }

    public int getMyMark() {
        return mMyMark;
    }

    public void setMyMark(int myMark) {
        this.mMyMark = myMark;
    }

    public boolean isSmileGuessed() {
        return mSmileGuessed == null ? false : mSmileGuessed;
    }

    public void setSmileGuessed(boolean smileGuessed) {
        this.mSmileGuessed = smileGuessed;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    /**
     * Builds one row keyed by column name; fromCursor must read the same names. Both boolean
     * getters already turn null into false, so guessed and paid are always 0 or 1. Tags are joined
     * only when the list exists, so a null list leaves the tags key out of the values entirely.
     * For example, tags ["cat", "dog"] are stored as "cat,dog".
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("video_id", getVideoId());
        cv.put("video_url", getUrl());
        cv.put("video_short_url", getShortUrl());
        cv.put("thumb_url", getThumbUrl());
        cv.put("created_at", getCreatedAt());
        cv.put("author_id", getAuthorId());
        cv.put("author_name", getAuthorName());
        cv.put("title", getTitle());
        cv.put("views", getViews());
        cv.put("likes", getLikes());
        cv.put("replies", getReplays());
        cv.put("comments_count", getCommentsCount());
        cv.put("smile_id", getSmileId());
        cv.put("length", getLength());
        cv.put("my_mark", getMyMark());
        cv.put("guessed", isSmileGuessed() ? 1 : 0);
        cv.put("id_city", getCity());
        cv.put("id_country", getCountry());
        cv.put("cost", getCost());
        cv.put("earn", getEarn());
        cv.put("replay_id", getReplyId());
        cv.put("id_pet", getPetId());
        cv.put("type", getType());
        cv.put("params", getParams());
        cv.put("category_id", getCategoryId());
        cv.put("paid", isAvailable() ? 1 : 0);

        if (getTags() != null) {
            cv.put("tags", TextUtils.join(",", getTags()));
        }

        return cv;
    }

    /**
     * Rebuilds a Video from the row the cursor is currently on. The cursor must be positioned on a
     * row, and every column named here must be in its projection, because getColumnIndex returns
     * -1 for a name it lacks.
     */
    public static Video fromCursor(Cursor cursor) {
        int videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
        String videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
        String videoShortUrl = cursor.getString(cursor.getColumnIndex("video_short_url"));
        String thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
        long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        int authorId = cursor.getInt(cursor.getColumnIndex("author_id"));
        String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int views = cursor.getInt(cursor.getColumnIndex("views"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int replies = cursor.getInt(cursor.getColumnIndex("replies"));
        int smileId = cursor.getInt(cursor.getColumnIndex("smile_id"));
        int commentsCount = cursor.getInt(cursor.getColumnIndex("comments_count"));
        int myMark = cursor.getInt(cursor.getColumnIndex("my_mark"));
        int isGuessedInt = cursor.getInt(cursor.getColumnIndex("guessed"));
        // Null when the row was written without tags, which leaves the Video's tags null.
        // Otherwise split reverses the join, so "cat,dog" becomes two tags and an empty string
        // becomes one empty tag.
        String tagsStr = cursor.getString(cursor.getColumnIndex("tags"));
        String city = cursor.getString(cursor.getColumnIndex("id_city"));
        String country = cursor.getString(cursor.getColumnIndex("id_country"));
        int cost = cursor.getInt(cursor.getColumnIndex("cost"));
        int earn = cursor.getInt(cursor.getColumnIndex("earn"));
        // toContentValues writes paid as 1 or 0, and only exactly 1 reads back as available. By
        // contrast, guessed counts any positive value as true, so a stored 2 means guessed but not
        // available.
        int available = cursor.getInt(cursor.getColumnIndex("paid"));
        float length = cursor.getFloat(cursor.getColumnIndex("length"));
        // the game id column is read but its value is not used
        cursor.getInt(cursor.getColumnIndex("game_id"));
        int replyId = cursor.getInt(cursor.getColumnIndex("replay_id"));
        int petId = cursor.getInt(cursor.getColumnIndex("id_pet"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String params = cursor.getString(cursor.getColumnIndex("params"));
        int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));

        Video video = new Video();
        video.setVideoId(videoId);
        video.setUrl(videoUrl);
        video.setThumbUrl(thumbUrl);
        video.setCreatedAt(createdAt);
        video.setAuthorId(authorId);
        video.setAuthorName(authorName);
        video.setTitle(title);
        video.setViews(views);
        video.setLikes(likes);
        video.setReplays(replies);
        video.setCommentsCount(commentsCount);
        video.setSmileId(smileId);
        video.setLength(length);
        video.setMyMark(myMark);
        video.setSmileGuessed(isGuessedInt > 0);
        if (tagsStr != null) {
            video.setTags(tagsStr.split(","));
        }
        video.setShortUrl(videoShortUrl);
        video.setCity(city);
        video.setCountry(country);
        video.setCost(cost);
        video.setAvailable(available == 1);
        video.setEarn(earn);
        video.setReplyId(replyId);
        video.setPetId(petId);
        video.setType(type);
        video.setParams(params);
        video.setCategoryId(categoryId);

        return video;
    }

    public String getShortUrl() {
        return mShortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.mShortUrl = shortUrl;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public int getCost() {
        return mCost;
    }

    public void setCost(int cost) {
        this.mCost = cost;
    }

    public Boolean isAvailable() {
        return mAvailable == null ? false : mAvailable;
    }

    public void setAvailable(Boolean available) {
        this.mAvailable = available;
    }

    public int getEarn() {
        return mEarn;
    }

    public void setEarn(int earn) {
        this.mEarn = earn;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }


    /**
     * Parses the whole object with a plain Gson first, then replaces city and country with the
     * values for the system language.
     */
    public static class Deserializer implements JsonDeserializer<Video> {
        @Override
        public Video deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // A new Gson is built on every call, with the helper's Boolean adapter registered for
            // the boxed flags. Using it instead of context.deserialize for Video.class keeps the
            // call from routing back into this deserializer wherever this class is registered.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, new GsonHelper.BooleanDeserializer())
                    .create();

            Video video = gson.fromJson(json, Video.class);
            try {
                // The key suffix is the string form of Language.getSystem(), lowercased with the
                // default locale. If that string were EN, the keys read would be country_en and
                // city_en.
                String currentLangId = Language.getSystem().toString().toLowerCase(Locale.getDefault());
                String countryLangKey = "country_" + currentLangId;
                // If json is not an object, the cast throws. If the key is absent, get returns
                // null and getAsString throws. In both cases the empty catch leaves the field as
                // Gson set it. Country is assigned before the city key is read, so a missing city
                // key still keeps the country.
                video.mCountry = (((JsonObject) json).get(countryLangKey).getAsString());
                String cityLangKey = "city_" + currentLangId;
                video.mCity = (((JsonObject) json).get(cityLangKey).getAsString());
            } catch (Exception e) {
            }

            return video;
        }
    }
}
