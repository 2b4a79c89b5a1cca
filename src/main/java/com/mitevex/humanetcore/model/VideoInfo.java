/*
 * Describes a locally recorded video before and during upload: the source and working file paths,
 * the chosen filter and audio, metadata such as category, reply target and location, and an upload
 * status. Setting an original path also resets the working path. The path getters fall back to the
 * original when the working path is empty, so an edited output can replace the working path while
 * the original stays available. The is...Applied methods report whether the current filter or
 * audio equals the one recorded as applied. toContentValues and fromCursor move a subset of fields
 * to and from a local table, and the additional params are stored as JSON.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitevex.filters.FilterController;
import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.model.enums.VideoType;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoInfo implements Serializable, Cloneable {
    /**
     * NONE and STATUS_DONE are both 0, while the default status for a new instance is
     * STATUS_UPLOAD_REQUIRED, which is 1. Status and avatar type are stored and compared as plain
     * ints.
     */
    public static final int NONE = 0;
    public static final int STATUS_DONE = 0;
    public static final int STATUS_UPLOAD_REQUIRED = 1;
    public static final int STATUS_UPLOADING = -1;

    /**
     * These annotations have source retention and no members. They only mark which int fields take
     * these constants and do no checking at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadingStatus {
    }

    public static final int AVATAR = 1;
    public static final int PET_AVATAR = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AvatarType {
    }

    /**
     * The original paths stay fixed. mVideoPath and mImagePath are the working copies, which the
     * setters and the getters' fallback keep filled.
     */
    private String mOriginalVideoPath;
    private String mOriginalImagePath;
    private String mUploadedVideoPath;
    private String mUploadedImagePath;
    private String mVideoPath;
    private String mImagePath;
    private String mAudioPath;
    private String mAudioAppliedPath;
    private String mTags;
    /**
     * -1 marks an instance that has not yet been stored. While it holds, toContentValues leaves
     * _id out of the values.
     */
    private int mLocalId = -1;
    private int mCategoryId;
    private int mReplyToVideoId;
    private int mSmileId = -1;
    private double mLatitude;
    private double mLongitude;
    private long mCreated;
    private int mPetId;
    private VideoType mVideoType;
    @AvatarType
    private int mAvatarType = NONE;
    @UploadingStatus
    private int mUploadingStatus = STATUS_UPLOAD_REQUIRED;
    private int mCameraId;
    private IFilter mFilter;
    private IFilter mVideoFilterApplied;
    private IFilter mImageFilterApplied;
    /**
     * Any object. It is persisted as Gson JSON and comes back on reload as the generic type Gson
     * builds for Object, such as maps, lists, strings or doubles, not as its original class.
     */
    private Object mAdditionalParams;
    private int mWidth;
    private int mHeight;
    private int mCost;

    public String getOriginalVideoPath() {
        return mOriginalVideoPath;
    }

    /**
     * Also overwrites the working video path, dropping any earlier edited output path.
     */
    public void setOriginalVideoPath(String originalVideoPath) {
        this.mOriginalVideoPath = originalVideoPath;
        mVideoPath = mOriginalVideoPath;
    }

    public String getOriginalImagePath() {
        return mOriginalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.mOriginalImagePath = originalImagePath;
        mImagePath = mOriginalImagePath;
    }

    public IFilter getVideoFilterApplied() {
        return mVideoFilterApplied;
    }

    public void setVideoFilterApplied(IFilter videoFilterApplied) {
        this.mVideoFilterApplied = videoFilterApplied;
    }

    public IFilter getImageFilterApplied() {
        return mImageFilterApplied;
    }

    public void setImageFilterApplied(IFilter imageFilterApplied) {
        this.mImageFilterApplied = imageFilterApplied;
    }

    public void setAudioApplied(String audioAppliedPath) {
        this.mAudioAppliedPath = audioAppliedPath;
    }

    /**
     * FilterController decides whether the selected filter equals the one last applied to the
     * video. The image check below does the same with the image's applied filter.
     */
    public boolean isVideoFilterApplied() {
        return FilterController.areFiltersSame(mFilter, mVideoFilterApplied);
    }

    public boolean isImageFilterApplied() {
        return FilterController.areFiltersSame(mFilter, mImageFilterApplied);
    }

    /**
     * Compares the selected audio path with the one recorded through setAudioApplied by string
     * equality. mAudioPath must be set before this is called.
     */
    public boolean isAudioApplied() {
        return mAudioPath.equals(mAudioAppliedPath);
    }

    public int getCameraId() {
        return mCameraId;
    }

    public void setCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    public IFilter getFilter() {
        return mFilter;
    }

    public void setFilter(IFilter filter) {
        this.mFilter = filter;
    }

    public void setPetId(int petId) {
        this.mPetId = petId;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        this.mAudioPath = audioPath;
    }

    /**
     * When the working path is null or empty, this copies in the original path and keeps it, so
     * later calls return the same value without checking again.
     */
    public String getVideoPath() {
        if (TextUtils.isEmpty(mVideoPath)) {
            mVideoPath = mOriginalVideoPath;
        }
        return mVideoPath;
    }

    public void setVideoPath(String newVideoPath) {
        this.mVideoPath = newVideoPath;
    }

    public String getImagePath() {
        if (TextUtils.isEmpty(mImagePath)) {
            mImagePath = mOriginalImagePath;
        }
        return mImagePath;
    }

    public void setImagePath(String newImagePath) {
        this.mImagePath = newImagePath;
    }

    public int getSmileId() {
        return mSmileId;
    }

    public void setSmileId(int smileId) {
        this.mSmileId = smileId;
    }

    public int getReplyToVideoId() {
        return mReplyToVideoId;
    }

    public void setReplyToVideoId(int replyToVideoId) {
        this.mReplyToVideoId = replyToVideoId;
    }

    public int getCategory() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        this.mTags = tags;
    }

    public VideoType getVideoType() {
        return mVideoType;
    }

    public int getCost() {
        return mCost;
    }

    public void setCost(int cost) {
        this.mCost = cost;
    }

    public void setVideoType(VideoType videoType) {
        this.mVideoType = videoType;
    }

    public int getLocalId() {
        return mLocalId;
    }

    public void setLocalId(int localId) {
        this.mLocalId = localId;
    }

    @AvatarType
    public int getAvatarType() {
        return mAvatarType;
    }

    public void setAvatarType(@AvatarType int avatar) {
        this.mAvatarType = avatar;
    }

    public String getUploadedVideoPath() {
        return mUploadedVideoPath;
    }

    public void setUploadedVideoPath(String uploadedVideoPath) {
        this.mUploadedVideoPath = uploadedVideoPath;
    }

    public String getUploadedImagePath() {
        return mUploadedImagePath;
    }

    public void setUploadedImagePath(String uploadedImagePath) {
        this.mUploadedImagePath = uploadedImagePath;
    }

    public void setSizes(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setLocation(double latitude, double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    public Object getAdditionalParams() {
        return mAdditionalParams;
    }

    public void setAdditionalParams(Object additionalParams) {
        this.mAdditionalParams = additionalParams;
    }

    public int getPetId() {
        return mPetId;
    }

    /**
     * Shallow copy from Object.clone. Paths and numbers are copied, but the filter objects and the
     * additional params are shared with the source instance. Because the class implements
     * Cloneable, the catch branch is not reached, but if it were, it would print the exception and
     * return null.
     */
    @Override
    public VideoInfo clone() {
        try {
            return (VideoInfo) super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the working paths, not the original or uploaded ones. The type column holds the
     * VideoType's id and is written only when a type is set.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        if (mLocalId != -1) {
            cv.put("_id", mLocalId);
        }

        cv.put("video_url", mVideoPath);
        cv.put("thumb_url", mImagePath);
        cv.put("created_at", mCreated);
        cv.put("smile_id", mSmileId);
        cv.put("cost", getCost());
        cv.put("replay_id", mReplyToVideoId);
        if (mVideoType != null) {
            cv.put("type", mVideoType.getId());
        }
        cv.put("category_id", mCategoryId);
        cv.put("latitude", mLatitude);
        cv.put("longitude", mLongitude);
        cv.put("tags", mTags);
        cv.put("avatar_type", mAvatarType);
        // The upload status is stored in to_upload, and fromCursor writes it straight back into
        // the field.
        cv.put("to_upload", mUploadingStatus);

        if (mAdditionalParams != null) {
            Gson gson = new Gson();
            cv.put("additional_params", gson.toJson(mAdditionalParams));
        }

        return cv;
    }

    /**
     * Fills only the working paths, so after a reload the original paths are null and getVideoPath
     * returns the stored path as it is. Filters, camera, size and pet id are not read and keep
     * their defaults.
     */
    public static VideoInfo fromCursor(Cursor cursor) {
        VideoInfo info = new VideoInfo();
        info.setLocalId(cursor.getInt(cursor.getColumnIndex("_id")));
        info.setVideoPath(cursor.getString(cursor.getColumnIndex("video_url")));
        info.setImagePath(cursor.getString(cursor.getColumnIndex("thumb_url")));
        info.setCreated(cursor.getLong(cursor.getColumnIndex("created_at")));
        info.setSmileId(cursor.getInt(cursor.getColumnIndex("smile_id")));
        info.setTags(cursor.getString(cursor.getColumnIndex("tags")));
        info.setReplyToVideoId(cursor.getInt(cursor.getColumnIndex("replay_id")));
        info.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
        info.setAvatarType(cursor.getInt(cursor.getColumnIndex("avatar_type")));
        info.mUploadingStatus = cursor.getInt(cursor.getColumnIndex("to_upload"));
        info.setUploadedVideoPath(cursor.getString(cursor.getColumnIndex("uploaded_video")));
        info.setUploadedImagePath(cursor.getString(cursor.getColumnIndex("uploaded_image")));

        info.setLocation(
                cursor.getDouble(cursor.getColumnIndex("latitude")),
                cursor.getDouble(cursor.getColumnIndex("longitude")));

        // The stored int is turned back into a type through VideoType.getById, which decides what
        // an unknown id gives.
        info.setVideoType(VideoType.getById(cursor.getInt(cursor.getColumnIndex("type"))));
        info.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));

        // Null when no additional params were saved, in which case the field stays null.
        String addParams = cursor.getString(cursor.getColumnIndex("additional_params"));
        if (addParams != null) {
            Gson gson = new Gson();
            info.setAdditionalParams(gson.fromJson(addParams, Object.class));
        }

        return info;
    }
}
