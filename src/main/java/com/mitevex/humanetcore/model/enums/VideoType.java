package com.mitevex.humanetcore.model.enums;

import com.mitevex.humanetcore.AppUser;

import java.util.HashMap;

/**
 * The kinds of video the server keeps apart. The id is what the local tables store and what the
 * server gets as the video type (video_type, type); the code is the type's index in a user's
 * category_stat array.
 */
public enum VideoType {
    ALL(1, 0),
    NEWS(2, 1),
    VLOG(3, 2),
    MY_CHOICE(4, 3),
    EMOTICON_ALL(5, 4),
    PET_ALL(6, 5),
    PET_MY_CHOICE(7, 6),
    MARKET_SELL(8, 7),
    MARKET_SHARE(9, 8),
    CROWD_ASK(10, 9),
    CROWD_GIVE(11, 10),
    CROWD_PET_ASK(12, 11),
    CROWD_PET_GIVE(13, 12),
    DIY_ASK_ITEM(14, 13),
    DIY_ASK_SKILL(15, 14),
    DIY_SHARE_ITEM(16, 15),
    DIY_SHARE_SKILL(17, 16),
    ALIEN_LOOK_CHALLENGE(18, 17),
    ALIEN_LOOK_TASK(19, 18),
    PET_MY(20, 19);

    private final int mId;
    private final int mCode;

    VideoType(int id, int code) {
        mId = id;
        mCode = code;
    }

    public int getId() {
        return mId;
    }

    /**
     * The value sent as the video type: the id.
     */
    public int getRequestParam() {
        return mId;
    }

    /**
     * Extra params sent with the type: emoticon videos are marked "emoticones" = "1", the mark
     * Category.isEmoticon reads. Null for the other types.
     */
    public HashMap<String, Object> getAdditionParam() {
        if (this == EMOTICON_ALL) {
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("emoticones", "1");
            return params;
        }
        return null;
    }

    /**
     * The owner whose pets the pet types show: the current user for PET_MY and PET_MY_CHOICE, 0
     * (everyone) for the others.
     */
    public int getUserId() {
        if (this == PET_MY || this == PET_MY_CHOICE) {
            return AppUser.getInstance().getUid();
        }
        return 0;
    }

    /**
     * Types whose videos are paid for or contributed to.
     */
    public boolean isForSale() {
        switch (this) {
            case MARKET_SELL:
            case MARKET_SHARE:
            case CROWD_ASK:
            case CROWD_GIVE:
            case CROWD_PET_ASK:
            case CROWD_PET_GIVE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Null for an id no type has.
     */
    public static VideoType getById(int id) {
        for (VideoType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * The type at an index of category_stat, null for an index no type has.
     */
    public static VideoType getByCode(int code) {
        for (VideoType type : values()) {
            if (type.mCode == code) {
                return type;
            }
        }
        return null;
    }
}
