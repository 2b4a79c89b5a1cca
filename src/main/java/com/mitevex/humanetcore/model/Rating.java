package com.mitevex.humanetcore.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of user.rating, parsed as the body itself: the user's rating, the share of users (in
 * percent) the user is ahead of, and the best users of the same list.
 */
public class Rating {

    @SerializedName("rating")
    private float mRating;

    @SerializedName("position")
    private int mPosition;

    @SerializedName("top_users")
    private RatingUser[] mTopUsers;

    public float getRating() {
        return mRating;
    }

    public int getPosition() {
        return mPosition;
    }

    public RatingUser[] getTopUsers() {
        return mTopUsers;
    }
}
