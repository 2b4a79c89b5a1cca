/*
 * Shared static configuration: paging and game limits, server URLs, date formats, file naming,
 * preference keys, parameter keys, and action and congratulation codes. Some values are fixed when
 * the class loads: the date formats take the default locale at that point, and ANSWER_DELAY reads
 * App.DEBUG at that point.
 */
package com.mitevex.humanetcore;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    /**
     * Page size. It is not final, so it can be changed at runtime and every reader sees the new
     * value.
     */
    public static int LIMIT = 25;
    public static final int ASRTA_GAME_QUESTION_LIMIT = 10;
    public static final int ASRTA_GAME_QUESTION_MINIMUM = 1;
    public static final String BASE_API_URL = "/{appName}";
    public static final String API = "http://api.appvendor.example/";
    public static final String GAMES_API_URL = "https://gameapi.gamevendor.example";

    /**
     * USER_DATE_FORMAT prints a two-digit year and DATE_FORMAT a four-digit one.
     */
    public static final SimpleDateFormat USER_DATE_FORMAT = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * 1 second when DEBUG is true and 8 seconds otherwise, decided once when Constants loads.
     */
    public static final int ANSWER_DELAY = App.DEBUG ? 1000 : 8000; // in ms
    public static final String DIR_BASE = "clikclap";
    public static final String DIR_AUDIO = "music";

    public static final String VIDEO_EXTENTION = "mp4";
    public static final String AUDIO_EXTENTION = "mp3";
    public static final String IMAGE_EXTENTION = "png";
    public static final String OTHER_OPTION = "OTHER_OPTION";
    public static final String VIDEO_INFO = "video_info";
    public static final String EXTRA_ACTION = "action";

    /**
     * Keys for PrefHelper string preferences; SUFFIX holds the language suffix written by
     * App.initLang.
     */
    public static final class PREF {
        public static final String TOKEN = "auth_token";
        public static final String FCM_TOKEN = "fcm_token";
        public static final String GCM_TOKEN = "gcm_token";
        public static final String PHONE = "phone_number";
        public static final String SUFFIX = "suffix";
        public static final String COUNTRY_CODE = "country_code";
        public static final String REG = "registered";
    }

    public static final class PARAMS {
        public static final String NURSLING = "nursling";
        public static final String NURSLING_ID = "nursling_id";
        public static final String RELATIONSHIP = "relationship";
        public static final String CONTACTS = "contacts";
        public static final String VIDEO_LIST = "videoList";
        public static final String CURRENT_VIDEO = "currentVideo";
        public static final String POSITION = "position";
        public static final String USER_ID = "userId";
        public static final String REPLY_ID = "reply_id";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String ACTION = "action";
        public static final String CATEGORY = "category";
        public static final String PARAMS = "params";
    }

    public static final int GAME_ITEM_COLOR = -1;

    /**
     * Chained codes: SEARCH is 1 through PLAY_FLOW_SINGLE_VIDEO at 5, and TOKEN takes that same 5.
     * So FILL_PROFILE is 6, SHOW_PROFILE 7, NEW_FEED_BACK 8 and NEW_POLL 9, and
     * NAVIGATE_TO_PROFILE steps by 2 to 11. A new code extends this chain.
     */
    public static final class ACTION {
        public static final int SEARCH = 0x1;
        public static final int SHARE = SEARCH + 0x1;
        public static final int GET_CONTACTS = SHARE + 0x1;
        public static final int PLAY_FLOW = GET_CONTACTS + 0x1;
        public static final int PLAY_FLOW_SINGLE_VIDEO = PLAY_FLOW + 0x1;
        public static final int TOKEN = PLAY_FLOW_SINGLE_VIDEO;
        public static final int FILL_PROFILE = TOKEN + 0x1;
        public static final int SHOW_PROFILE = FILL_PROFILE + 0x1;
        public static final int NEW_FEED_BACK = SHOW_PROFILE + 0x1;
        public static final int NEW_POLL = NEW_FEED_BACK+ 0x1;
        public static final int NAVIGATE_TO_PROFILE = NEW_POLL+ 0x2;
    }

    /**
     * VERIFY_OK is 3 and PROFILE_OK follows as 4.
     */
    public static class CongratulationsType {
        public static final int VERIFY_OK = 3;
        public static final int PROFILE_OK = VERIFY_OK + 1;
    }
}
