/*
 * Poll model filled either from JSON through the Gson field names or from a database cursor, and
 * written back with toContentValues using the same column names that fromCursor reads. It holds a
 * title and description for each of three languages. getTitle and getDescr pick one by system
 * language, then fall back, and cache the choice, so a later language change is not reflected
 * until the setters clear it. getVoteStatus turns a status code into a string resource.
 */
package com.mitevex.humanetcore.model.vote;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.fragments.vote.VoteTabFragment;
import com.mitevex.humanetcore.model.enums.Language;

import java.io.Serializable;

public class Vote implements Serializable {

    @SerializedName("id")
    private int mId;

    @SerializedName("title_eng")
    private String mTitleEng;

    @SerializedName("title_rus")
    private String mTitleRus;

    @SerializedName("description_eng")
    private String mDescrEng;

    @SerializedName("description_rus")
    private String mDescrRus;

    @SerializedName("title_esp")
    private String mTitleEsp;

    @SerializedName("description_esp")
    private String mDescrEsp;

    private String mTitle;

    @SerializedName("description")
    private String mDescr;

    @SerializedName("my_vote")
    private int mMyVote;

    private int mTotalVotes;

    @SerializedName("status")
    private int mStatus;

    public int getId() {
        return mId;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(6);

        // Descriptions are stored under "descr_*" columns, unlike their JSON names; renaming a key
        // here requires the same change in fromCursor.
        cv.put("_id", mId);
        cv.put("title_rus", mTitleRus);
        cv.put("title_eng", mTitleEng);
        cv.put("title_esp", mTitleEsp);
        cv.put("descr_eng", mDescrEng);
        cv.put("descr_esp", mDescrEsp);
        cv.put("descr_rus", mDescrRus);
        cv.put("status", mStatus);
        cv.put("my_vote", mMyVote);
        cv.put("votes", mTotalVotes);

        return cv;
    }

    public static Vote fromCursor(Cursor cursor) {
        Vote vote = new Vote();

        // getColumnIndex returns -1 for a missing column, so the cursor must include every column
        // read here.
        vote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        vote.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        vote.mTitleEng = cursor.getString(cursor.getColumnIndex("title_eng"));
        vote.mDescrEng = cursor.getString(cursor.getColumnIndex("descr_eng"));
        vote.mTitleRus = cursor.getString(cursor.getColumnIndex("title_rus"));
        vote.mDescrRus = cursor.getString(cursor.getColumnIndex("descr_rus"));
        vote.mTitleEsp = cursor.getString(cursor.getColumnIndex("title_esp"));
        vote.mDescrEsp = cursor.getString(cursor.getColumnIndex("descr_esp"));

        vote.setMyVote(cursor.getInt(cursor.getColumnIndex("my_vote")));
        vote.setTotalVotes(cursor.getInt(cursor.getColumnIndex("votes")));

        return vote;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Only a non-empty cached title is kept. If every language is empty, the lookup repeats on
     * each call.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(mTitle)) {
            switch (Language.getSystem()) {
                case ENG:
                    mTitle = mTitleEng;
                    break;
                case ESP:
                    mTitle = mTitleEsp;
                    break;
                case RUS:
                    mTitle = mTitleRus;
                    break;
            }

            // For example, with system Russian, an empty Russian title and an English one, English
            // is returned.
            if (TextUtils.isEmpty(mTitle)) {
                if (!TextUtils.isEmpty(mTitleEng)) {
                    mTitle = mTitleEng;
                } else if (!TextUtils.isEmpty(mTitleEsp)) {
                    mTitle = mTitleEsp;
                } else if (!TextUtils.isEmpty(mTitleRus)) {
                    mTitle = mTitleRus;
                }
            }
        }
        return mTitle;
    }

    /**
     * Tries the system language first, then Spanish, Russian and English. The result is cached in
     * mDescr.
     */
    public String getDescr() {
        // mDescr may already hold the JSON "description" field, in which case no language choice
        // happens.
        if (TextUtils.isEmpty(mDescr)) {
            switch (Language.getSystem()) {
                case ENG:
                    mDescr = mDescrEng;
                    break;
                case ESP:
                    mDescr = mDescrEsp;
                    break;
                case RUS:
                    mDescr = mDescrRus;
                    break;
            }

            if (TextUtils.isEmpty(mDescr)) {
                if (!TextUtils.isEmpty(mDescrEsp)) {
                    mDescr = mDescrEsp;
                } else if (!TextUtils.isEmpty(mDescrRus)) {
                    mDescr = mDescrRus;
                } else {
                    // English is taken even when empty, so the result can be null.
                    mDescr = mDescrEng;
                }
            }
        }
        return mDescr;
    }

    /**
     * Passing null or an empty string makes the next getTitle choose again by language.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Any positive my_vote counts as voted; the result is a boxed Boolean.
     */
    public Boolean isVoted() {
        return mMyVote > 0;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setDescr(String descr) {
        this.mDescr = descr;
    }

    public int getMyVote() {
        return mMyVote;
    }

    public void setMyVote(int myVote) {
        this.mMyVote = myVote;
    }

    public void setTotalVotes(int totalVotes) {
        this.mTotalVotes = totalVotes;
    }

    public int getTotalVotes() {
        return mTotalVotes;
    }

    /**
     * Any code other than DECLINED or CREATED, unknown ones included, shows as approved.
     */
    public static int getVoteStatus(int status) {
        switch (status) {
            case VoteTabFragment.DECLINED:
                return R.string.vote_status_declined;
            case VoteTabFragment.CREATED:
                return R.string.vote_status_wait;

            default:
                return R.string.vote_status_approoved;
        }
    }
}
