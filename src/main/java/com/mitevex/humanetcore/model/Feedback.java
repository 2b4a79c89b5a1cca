/*
 * Represents one feedback thread from the server, with its type, its last message, an unread
 * marker named new and a creation time, and converts it to and from a local database row.
 * toContentValues and fromCursor use the same five columns, so a row written by one is read back
 * whole by the other.
 */
package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Feedback {
    /**
     * Retained only in source, it marks int parameters that take one of the constants below, as on
     * setType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface Type {
    }

    public static final int MOTION = 0;
    public static final int ERROR = 1;
    public static final int COMPLAIN = 2;

    @SerializedName("id")
    private int mId;
    @SerializedName("type")
    private int mType;
    @SerializedName("last_msg")
    private String mLastMessage;
    /**
     * Held as an int, and its database column is named _new.
     */
    @SerializedName("new")
    private int mNew;
    @SerializedName("created_at")
    private long created;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public ContentValues toContentValues() {
        // An initial capacity of five matches the five puts below.
        ContentValues cv = new ContentValues(5);
        cv.put("id", mId);
        cv.put("type", mType);
        cv.put("last_message", mLastMessage);
        cv.put("_new", mNew);
        cv.put("created_at", created);
        return cv;
    }

    public static Feedback fromCursor(Cursor c) {
        Feedback f = new Feedback();
        f.setId(c.getInt(c.getColumnIndex("id")));
        f.setType(c.getInt(c.getColumnIndex("type")));
        f.setNew(c.getInt(c.getColumnIndex("_new")));
        f.setLastMessage(c.getString(c.getColumnIndex("last_message")));
        f.setCreated(c.getLong(c.getColumnIndex("created_at")));
        return f;
    }

    public int getType() {
        return mType;
    }

    public void setType(@Type int type) {
        mType = type;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        mLastMessage = lastMessage;
    }

    public int getNew() {
        return mNew;
    }

    public void setNew(int mNew) {
        this.mNew = mNew;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getCreated() {
        return created;
    }
}
