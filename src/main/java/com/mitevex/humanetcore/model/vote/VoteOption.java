/*
 * Holds one poll answer, parsed from JSON by Gson and saved to and restored from the options
 * table. toContentValues writes the same column names that fromCursor reads, so the two must
 * change together. getTitle picks one of the three stored titles by device language, with
 * fallbacks.
 */
package com.mitevex.humanetcore.model.vote;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.model.enums.Language;

/**
 * One answer of a poll, as vote.get sends it and as the options table keeps it.
 */
public class VoteOption {

    @SerializedName("id")
    private int mId;

    /**
     * The JSON key is id_vote, but the column is vote_id.
     */
    @SerializedName("id_vote")
    private int mVoteId;

    @SerializedName("votes")
    private int mVotes;

    @SerializedName("title_rus")
    private String mTitleRus;

    @SerializedName("title_eng")
    private String mTitleEng;

    @SerializedName("title_esp")
    private String mTitleEsp;

    public int getId() {
        return mId;
    }

    public int getVoteId() {
        return mVoteId;
    }

    public int getVotes() {
        return mVotes;
    }

    /**
     * The title in the system language, else the first one present.
     */
    public String getTitle() {
        String title = null;
        // Language.getSystem turns any device language other than Russian or Spanish into ENG, so
        // one of these branches always runs.
        switch (Language.getSystem()) {
            case RUS:
                title = mTitleRus;
                break;
            case ENG:
                title = mTitleEng;
                break;
            case ESP:
                title = mTitleEsp;
                break;
        }
        // An empty or missing title falls back to English, then Spanish, then Russian. For
        // example, a Spanish device with only title_rus set gets the Russian text, and with no
        // titles at all it gets whatever mTitleRus holds, null or empty.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(mTitleEng)) {
                title = mTitleEng;
            } else if (!TextUtils.isEmpty(mTitleEsp)) {
                title = mTitleEsp;
            } else {
                title = mTitleRus;
            }
        }
        return title;
    }

    public ContentValues toContentValues() {
        // The capacity matches the six columns put below.
        ContentValues cv = new ContentValues(6);
        cv.put("id", mId);
        cv.put("vote_id", mVoteId);
        cv.put("votes", mVotes);
        cv.put("title_rus", mTitleRus);
        cv.put("title_eng", mTitleEng);
        cv.put("title_esp", mTitleEsp);
        return cv;
    }

    public static VoteOption fromCursor(Cursor cursor) {
        VoteOption option = new VoteOption();
        option.mId = cursor.getInt(cursor.getColumnIndex("id"));
        option.mVoteId = cursor.getInt(cursor.getColumnIndex("vote_id"));
        option.mVotes = cursor.getInt(cursor.getColumnIndex("votes"));
        option.mTitleRus = cursor.getString(cursor.getColumnIndex("title_rus"));
        option.mTitleEng = cursor.getString(cursor.getColumnIndex("title_eng"));
        option.mTitleEsp = cursor.getString(cursor.getColumnIndex("title_esp"));
        return option;
    }
}
