package com.mitevex.humanetcore.model.enums;

import com.google.gson.annotations.SerializedName;

/**
 * What a push message is about. The number is what the push data carries as "type" and what
 * PushActivity gets as its "type" extra.
 */
public enum NotificationType {
    @SerializedName("1") NOT_FILLED_INFO(1),
    @SerializedName("2") NEW_COMMENT(2),
    @SerializedName("3") NEW_VIDEO_ANSWER(3),
    @SerializedName("4") ADD_YOUR_VIDEO(4),
    @SerializedName("5") NEW_VOTE(5),
    @SerializedName("6") NEW_CONTENT(6);

    private final int mValue;

    NotificationType(int value) {
        mValue = value;
    }

    /**
     * Null for a number no type has.
     */
    public static NotificationType fromInt(int value) {
        for (NotificationType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * 0 for null.
     */
    public static int toInt(NotificationType type) {
        return type == null ? 0 : type.mValue;
    }
}
