package com.mitevex.humanetcore.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What every kind of user the server describes has in common: the avatar picture, full size and
 * small. The subclasses map id, names and rating themselves, so they are not declared here.
 */
public class BaseUser implements Serializable {

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("avatar_small")
    private String mAvatarSmall;

    /**
     * Never null: a user without a picture gives "", so callers can test the text directly.
     */
    public String getAvatar() {
        return mAvatar == null ? "" : mAvatar;
    }

    /**
     * A new picture replaces the small one too, which then falls back to the new picture.
     */
    public void setAvatar(String avatar) {
        mAvatar = avatar;
        mAvatarSmall = null;
    }

    /**
     * The small picture, else the full one, else null when the user has no picture.
     */
    public String getAvatarSmall() {
        if (!TextUtils.isEmpty(mAvatarSmall)) {
            return mAvatarSmall;
        }
        if (!TextUtils.isEmpty(mAvatar)) {
            return mAvatar;
        }
        return null;
    }
}
