package com.mitevex.humanetcore.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One message of a feedback thread. The support team writes with author id 0, so a message with
 * author 0 is a reply to the user.
 */
public class FeedbackMessage {

    @SerializedName("author_id")
    private int mAuthorId;

    @SerializedName("message")
    private String mMessage;

    /**
     * Seconds since the epoch, as the server sends it and as the table keeps it.
     */
    @SerializedName("created_at")
    private long mTime;

    public boolean isReply() {
        return mAuthorId == 0;
    }

    public String getMessage() {
        return mMessage;
    }

    public Date getTime() {
        return new Date(mTime * 1000L);
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(4);
        cv.put("author_id", mAuthorId);
        cv.put("message", mMessage);
        cv.put("time", mTime);
        return cv;
    }

    public static FeedbackMessage fromCursor(Cursor cursor) {
        FeedbackMessage message = new FeedbackMessage();
        message.mAuthorId = cursor.getInt(cursor.getColumnIndex("author_id"));
        message.mMessage = cursor.getString(cursor.getColumnIndex("message"));
        message.mTime = cursor.getLong(cursor.getColumnIndex("time"));
        return message;
    }
}
