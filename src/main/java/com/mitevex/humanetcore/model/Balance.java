/*
 * Gson-mapped record of one balance change, with a reader and a writer for a local table.
 * toContentValues packs a tab position into the stored id, so the same server id can be stored
 * once per tab. fromCursor builds a record back from a row. Its type field is mapped through
 * BalanceHelper.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.model.enums.BalanceChangeType;
import com.mitevex.humanetcore.utils.BalanceHelper;

import java.util.Date;

public class Balance {
    @SerializedName("id")
    private long mId;
    @SerializedName("type")
    private BalanceChangeType mBalanceChangeType;
    @SerializedName("change")
    private float mChange;
    @SerializedName("id_video")
    private int mVideoId;
    @SerializedName("img_object")
    private String mVideoImage;
    /**
     * Written as epoch milliseconds by toContentValues and read back into a Date by fromCursor.
     */
    @SerializedName("created_at")
    private Date createdAt;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public BalanceChangeType getBalanceChangeType() {
        return mBalanceChangeType;
    }

    public void setBalanceChangeType(BalanceChangeType balanceChangeType) {
        mBalanceChangeType = balanceChangeType;
    }

    public float getChange() {
        return mChange;
    }

    public void setChange(float change) {
        mChange = change;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void setVideoId(int videoId) {
        mVideoId = videoId;
    }

    public String getVideoImage() {
        return mVideoImage;
    }

    public void setVideoImage(String videoImage) {
        mVideoImage = videoImage;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Example: id 5 on tab 2 is stored as 5 + (2 << 32) = 8589934597. When type or createdAt is
     * null, that key is left out of the values.
     */
    public ContentValues toContentValues(int tabPosition) {
        ContentValues cv = new ContentValues(7);
        cv.put(BaseColumns._ID, getId() + ((long)tabPosition << 32)); // tab position goes into the upper 32 bits of the id
        if (getBalanceChangeType() != null)
            cv.put("type", getBalanceChangeType().getId());
        // The key must match the table column name exactly as it is spelled here.
        cv.put("tab_posistion", tabPosition);
        cv.put("change", getChange());
        cv.put("video_id", getVideoId());
        cv.put("video_img", getVideoImage());
        if (getCreatedAt() != null)
            cv.put("created_at", getCreatedAt().getTime());
        return cv;
    }

    /**
     * The id comes from the first column as an int, while the other fields are found by column
     * name; the type is mapped back through BalanceHelper.getById.
     */
    public static Balance fromCursor(Cursor cursor) {
        Balance balance = new Balance();
        balance.setId(cursor.getInt(0));
        balance.setBalanceChangeType(BalanceHelper.getById(
                cursor.getInt(cursor.getColumnIndex("type"))));
        balance.setChange(cursor.getFloat(cursor.getColumnIndex("change")));
        balance.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));
        balance.setVideoImage(cursor.getString(cursor.getColumnIndex("video_img")));
        balance.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex(
                                "created_at"))));
        return balance;
    }

}
