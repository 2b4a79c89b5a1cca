package com.mitevex.humanetcore.model;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.model.enums.NotificationType;

/**
 * The data of a push message, read by a plain Gson from the message's string map: "title",
 * "type" (the number of a NotificationType) and "id" (the object the message is about).
 */
public class PushNotification {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private NotificationType mType;

    @SerializedName("id")
    private int mId;

    public String getTitle() {
        return mTitle;
    }

    public NotificationType getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }
}
