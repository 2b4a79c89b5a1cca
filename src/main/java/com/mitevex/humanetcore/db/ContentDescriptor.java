package com.mitevex.humanetcore.db;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.mitevex.humanetcore.App;

import java.util.Locale;

public class ContentDescriptor {
    /**
     * Built from the running package name plus ".db.provider"; for example, package
     * "com.example.app" gives "com.example.app.db.provider". It is not a compile-time constant, so
     * reading it runs ContentDescriptor's static initialization. If App.getInstance() returns null
     * at that point, initialization fails and the class stays unusable.
     */
    public static final String AUTHORITY = App.getInstance().getPackageName() + ".db.provider";

    /**
     * Has to stay declared after AUTHORITY. Static fields initialize in source order, and
     * buildUriMatcher reads AUTHORITY, which would still be null if this line came first.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Registers two patterns per table under AUTHORITY and returns the matcher. match() then
     * yields a table's CODE_ALL or CODE_ID, or UriMatcher.NO_MATCH (-1) for any URI that was never
     * registered.
     */
    private static UriMatcher buildUriMatcher() {

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = AUTHORITY;

        // The table names and codes read here are compile-time constants, so these reads do not
        // initialize the nested classes or their URI fields.
        matcher.addURI(authority, Videos.TABLE_NAME, Videos.CODE_ALL);
        // The "#" wildcard matches only an all-digit segment. So ".../videos/42" gets CODE_ID
        // (200), ".../videos" gets CODE_ALL (100), and ".../videos/abc" matches nothing.
        matcher.addURI(authority, Videos.TABLE_NAME + "/#", Videos.CODE_ID);

        // Each code given to addURI has to be distinct across all tables, since a match returns
        // only the int. Every pair registered here is distinct, and in every table CODE_ID is
        // CODE_ALL + 100.
        matcher.addURI(authority, VideosUpload.TABLE_NAME, VideosUpload.CODE_ALL);
        matcher.addURI(authority, VideosUpload.TABLE_NAME + "/#", VideosUpload.CODE_ID);

        matcher.addURI(authority, Categories.TABLE_NAME, Categories.CODE_ALL);
        matcher.addURI(authority, Categories.TABLE_NAME + "/#", Categories.CODE_ID);

        matcher.addURI(authority, Balances.TABLE_NAME, Balances.CODE_ALL);
        matcher.addURI(authority, Balances.TABLE_NAME + "/#", Balances.CODE_ID);

        matcher.addURI(authority, Grimaces.TABLE_NAME, Grimaces.CODE_ALL);
        matcher.addURI(authority, Grimaces.TABLE_NAME + "/#", Grimaces.CODE_ID);

        matcher.addURI(authority, GrimaceStatistic.TABLE_NAME, GrimaceStatistic.CODE_ALL);
        matcher.addURI(authority, GrimaceStatistic.TABLE_NAME + "/#", GrimaceStatistic.CODE_ID);

        matcher.addURI(authority, Votes.TABLE_NAME, Votes.CODE_ALL);
        matcher.addURI(authority, Votes.TABLE_NAME + "/#", Votes.CODE_ID);

        matcher.addURI(authority, VoteOptions.TABLE_NAME, VoteOptions.CODE_ALL);
        matcher.addURI(authority, VoteOptions.TABLE_NAME + "/#", VoteOptions.CODE_ID);

        matcher.addURI(authority, Cities.TABLE_NAME, Cities.CODE_ALL);
        matcher.addURI(authority, Cities.TABLE_NAME + "/#", Cities.CODE_ID);

        matcher.addURI(authority, Countries.TABLE_NAME, Countries.CODE_ALL);
        matcher.addURI(authority, Countries.TABLE_NAME + "/#", Countries.CODE_ID);

        matcher.addURI(authority, UserSearchResult.TABLE_NAME, UserSearchResult.CODE_ALL);
        matcher.addURI(authority, UserSearchResult.TABLE_NAME + "/#", UserSearchResult.CODE_ID);

        matcher.addURI(authority, Nursling.TABLE_NAME, Nursling.CODE_ALL);
        matcher.addURI(authority, Nursling.TABLE_NAME + "/#", Nursling.CODE_ID);

        matcher.addURI(authority, Skill.TABLE_NAME, Skill.CODE_ALL);
        matcher.addURI(authority, Skill.TABLE_NAME + "/#", Skill.CODE_ID);

        matcher.addURI(authority, Feedback.TABLE_NAME, Feedback.CODE_ALL);
        matcher.addURI(authority, Feedback.TABLE_NAME + "/#", Feedback.CODE_ID);

        matcher.addURI(authority, FeedbackMessages.TABLE_NAME, FeedbackMessages.CODE_ALL);
        matcher.addURI(authority, FeedbackMessages.TABLE_NAME + "/#", FeedbackMessages.CODE_ID);

        matcher.addURI(authority, Question.TABLE_NAME, Question.CODE_ALL);
        matcher.addURI(authority, Question.TABLE_NAME + "/#", Question.CODE_ID);

        matcher.addURI(authority, QuestionMedia.TABLE_NAME, QuestionMedia.CODE_ALL);
        matcher.addURI(authority, QuestionMedia.TABLE_NAME + "/#", QuestionMedia.CODE_ID);

        return matcher;
    }


    public static class Videos {
        public static final String TABLE_NAME = "videos";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final int CODE_ALL = 100;
        public static final int CODE_ID = 200;

        /**
         * Column-name constants. SQL or ContentValues built from them see only the string values,
         * never the constant names.
         */
        public static class Cols {
            /**
             * BaseColumns._ID is "_id", the key column Android's CursorAdapter requires. Only
             * Videos and VideosUpload use it; every other table with an id column names it "id".
             */
            public static final String ID = BaseColumns._ID;

            public static final String TYPE = "type";
            public static final String VIDEO_URL = "video_url";
            public static final String VIDEO_SHORT_URL = "video_short_url";
            public static final String THUMB_URL = "thumb_url";
            public static final String TITLE = "title";
            public static final String CREATED_AT = "created_at";

            public static final String COST = "cost";
            /**
             * The constant is AVAILABLE, but the column string is "paid"; hand-written SQL has to
             * use "paid".
             */
            public static final String AVAILABLE = "paid";

            public static final String SMILE_ID = "smile_id";
            /**
             * PET_ID, CITY and COUNTRY use an "id_" prefix, while VIDEO_ID, AUTHOR_ID and
             * CATEGORY_ID use an "_id" suffix. Take names from these constants rather than
             * guessing them from a pattern.
             */
            public static final String PET_ID = "id_pet";
            public static final String GUESSED = "guessed";

            public static final String VIDEO_ID = "video_id";
            public static final String AUTHOR_ID = "author_id";
            public static final String AUTHOR_NAME = "author_name";
            public static final String CITY = "id_city";
            public static final String COUNTRY = "id_country";
            public static final String LIKES = "likes";
            public static final String VIEWS = "views";
            public static final String COMMENTS_COUNT = "comments_count";
            public static final String EARN = "earn";
            public static final String MY_MARK = "my_mark";
            public static final String REPLIES = "replies";
            public static final String TAGS = "tags";

            public static final String REPLAY_ID = "replay_id";
            public static final String GAME_ID = "game_id";

            public static final String CATEGORY_ID = "category_id";
            public static final String LENGTH = "length";
            public static final String SCREEN = "screen";

            public static final String PARAMS = "params";
        }
    }

    /**
     * The "videosUpload" table, codes 101 and 201. Its column strings overlap Videos for
     * video_url, video_short_url, thumb_url, cost, type, category_id, replay_id, id_pet, smile_id,
     * tags and created_at.
     */
    public static class VideosUpload {
        public static final String TABLE_NAME = "videosUpload";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final int CODE_ALL = 101;
        public static final int CODE_ID = 201;

        public static class Cols {
            public static final String ID = BaseColumns._ID;

            public static final String VIDEO_URL = "video_url";
            public static final String VIDEO_SHORT_URL = "video_short_url";
            public static final String THUMB_URL = "thumb_url";
            public static final String COST = "cost";

            public static final String TYPE = "type";
            public static final String PRODUCT_TYPE = "product_type";
            public static final String CATEGORY_ID = "category_id";
            public static final String REPLAY_ID = "replay_id";
            public static final String PET_ID = "id_pet";
            public static final String AVATAR_TYPE = "avatar_type";
            public static final String SMILE_ID = "smile_id";
            public static final String TAGS = "tags";
            /**
             * UPLOADING_STATUS maps to "to_upload", the same column string as
             * Grimaces.Cols.TO_UPLOAD.
             */
            public static final String UPLOADING_STATUS = "to_upload";
            public static final String UPLOADED_VIDEO = "uploaded_video";
            public static final String UPLOADED_IMAGE = "uploaded_image";
            /**
             * Named "additional_params" here, not "params" as in Videos and Categories.
             */
            public static final String ADDITIONAL_PARAMS = "additional_params";
            public static final String CREATED_AT = "created_at";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";

        }
    }

    /**
     * The "categories" table, codes 500 and 600. Names come in rus, eng and esp columns, the same
     * three suffixes used in Cities, Countries, Votes and VoteOptions.
     */
    public static class Categories {
        public static final String TABLE_NAME = "categories";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final int CODE_ALL = 500;
        public static final int CODE_ID = 600;

        public static class Cols {
            public static final String ID = "id";

            public static final String NAME_RUS = "name_rus";
            public static final String NAME_ENG = "name_eng";
            public static final String NAME_ESP = "name_esp";
            public static final String THUMBNAIL = "thumb";
            public static final String VIDEO_COUNT = "video_count";
            public static final String VIDEO_TYPE = "video_type";
            public static final String MAIN = "main";
            public static final String TECH = "tech";
            public static final String PARAMS = "params";

        }
    }

    /**
     * The "balance" table, codes 900 and 1000. The class name is plural, but the table string is
     * not.
     */
    public static class Balances {
        public static final String TABLE_NAME = "balance";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 900;
        public static final int CODE_ID = 1000;

        public static class Cols {
            public static final String ID = "id";

            public static final String TYPE = "type";
            public static final String CREATED_AT = "created_at";
            public static final String CHANGE = "change";

            public static final String VIDEO_ID = "video_id";
            public static final String VIDEO_IMG = "video_img";

            /**
             * The column string is spelled "tab_posistion". whereByTabType builds its filter from
             * this constant, so the two always agree.
             */
            public static final String TAB_POSITION = "tab_posistion";
        }

        /**
         * Builds a selection string for rows whose tab column equals tab; for example, tab 3 gives
         * "tab_posistion='3'" and tab -1 gives "tab_posistion='-1'". Locale.US keeps %d in ASCII
         * digits whatever the device locale. The number is wrapped in single quotes as an SQL
         * string literal.
         */
        public static String whereByTabType(int tab) {
            return String.format(Locale.US, "%s='%d'", Balances.Cols.TAB_POSITION, tab);
        }
    }

    /**
     * The "grimaces" table, codes 1500 and 1600. ID_AUTHOR and ID_SMILE put "ID" first in the
     * constant name but map to "author_id" and "smile_id".
     */
    public static class Grimaces {
        public static final String TABLE_NAME = "grimaces";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 1500;
        public static final int CODE_ID = 1600;

        public static class Cols {
            public static final String ID = "id";
            public static final String ID_AUTHOR = "author_id";
            public static final String BOUGHT = "bought";
            public static final String URL = "url";
            public static final String TYPE = "type";
            public static final String EFFECT = "effect";
            public static final String SELLING = "selling";
            public static final String ID_SMILE = "smile_id";
            public static final String TO_UPLOAD = "to_upload";
        }
    }

    /**
     * The "grimace_statistic" table, codes 2300 and 2400. Its Cols list no "id" or "_id" column,
     * only "grimace_id" and "use_count".
     */
    public static class GrimaceStatistic {
        public static final String TABLE_NAME = "grimace_statistic";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2300;
        public static final int CODE_ID = 2400;

        public static class Cols {
            public static final String GRIMACE_ID = "grimace_id";
            public static final String USE_COUNT = "use_count";
        }
    }

    /**
     * The "votes" table, codes 1700 and 1800. Titles and descriptions each come as rus, eng and
     * esp columns, and Cols declares no id column.
     */
    public static class Votes {
        public static final String TABLE_NAME = "votes";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 1700;
        public static final int CODE_ID = 1800;

        public static class Cols {
            public static final String TITLE_RUS = "title_rus";
            public static final String TITLE_ENG = "title_eng";
            public static final String TITLE_ESP = "title_esp";
            public static final String DESCR_RUS = "descr_rus";
            public static final String DESCR_ENG = "descr_eng";
            public static final String DESCR_ESP = "descr_esp";
            public static final String TYPE = "type";
            /**
             * VOTES_TOTAL maps to "votes", the same string as this table's name and as
             * VoteOptions.Cols.VOTES. Qualify it with the table name when both tables appear in
             * one query.
             */
            public static final String VOTES_TOTAL = "votes";
            public static final String VOTED = "voted";
            public static final String MY_VOTE = "my_vote";
            /**
             * Unlike its neighbours, this column string is upper case, "IS_MY_INITIATED"; use the
             * constant rather than retyping the name.
             */
            public static final String MY_INITIATION = "IS_MY_INITIATED";
            public static final String STATUS = "status";
        }
    }

    /**
     * The "options" table, codes 1900 and 2000. OPTION_ID is the plain "id" column, not
     * "option_id".
     */
    public static class VoteOptions {
        public static final String TABLE_NAME = "options";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 1900;
        public static final int CODE_ID = 2000;

        public static class Cols {
            public static final String VOTE_ID = "vote_id";
            public static final String OPTION_ID = "id";

            public static final String TITLE_RUS = "title_rus";
            public static final String TITLE_ENG = "title_eng";
            public static final String TITLE_ESP = "title_esp";
            public static final String VOTES = "votes";
        }
    }

    /**
     * The "cities" table, codes 1300 and 1400. COUNTRY_ID is "country_id" here, whereas Videos and
     * UserSearchResult store their country column as "id_country".
     */
    public static class Cities {
        public static final String TABLE_NAME = "cities";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 1300;
        public static final int CODE_ID = 1400;

        public static class Cols {
            public static final String ID = "id";

            public static final String NAME_RUS = "name_rus";
            public static final String NAME_ENG = "name_eng";
            public static final String NAME_ESP = "name_esp";
            public static final String COUNTRY_ID = "country_id";
        }
    }

    /**
     * The "countries" table. It is declared after Cities but has lower codes, 1100 and 1200,
     * because codes only need to be distinct, not ordered.
     */
    public static class Countries {
        public static final String TABLE_NAME = "countries";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 1100;
        public static final int CODE_ID = 1200;

        public static class Cols {
            public static final String ID = "id";

            public static final String NAME_RUS = "name_rus";
            public static final String NAME_ENG = "name_eng";
            public static final String NAME_ESP = "name_esp";
            public static final String COUNTRY_CODE = "country_code";

        }
    }

    /**
     * The "user_search" table, codes 2500 and 2600. It holds both "country"/"city" and
     * "id_country"/"id_city", so the text and id forms are separate columns.
     */
    public static class UserSearchResult {
        public static final String TABLE_NAME = "user_search";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2500;
        public static final int CODE_ID = 2600;

        public static class Cols {
            public static final String ID = "id";

            public static final String FIRST_NAME = "first_name";
            public static final String LAST_NAME = "last_name";
            public static final String AVATAR = "avatar";
            public static final String RATING = "rating";
            public static final String COUNTRY = "country";
            public static final String CITY = "city";
            public static final String LANG = "lang";

            public static final String CRAFT = "craft";
            public static final String RELIGION = "religion";
            public static final String VIRTUAL = "virtual";
            public static final String HOW_I_LOOK = "how_i_look";

            public static final String INTEREST = "interest";
            public static final String SPORT = "sport";
            public static final String PART_GAMES = "part_games";
            public static final String EXTREME = "extreme";
            public static final String GAME = "game";
            public static final String NON_GAME = "non_game";
            public static final String HOBBIE = "hobbie";

            public static final String TAGS = "tags";
            public static final String PETS = "pets";

            public static final String COUNTRY_ID = "id_country";
            public static final String CITY_ID = "id_city";

            /**
             * The column string is upper case, "REQUIRED", unlike this table's other columns.
             */
            public static final String REQUIRED = "REQUIRED";
        }
    }

    /**
     * The "pets" table, codes 2520 and 2620. It has no Cols class, so no column names for it are
     * defined here. Its table string equals UserSearchResult.Cols.PETS.
     */
    public static class Nursling {
        public static final String TABLE_NAME = "pets";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2520;
        public static final int CODE_ID = 2620;
    }

    /**
     * The "skills" table, codes 2540 and 2640, with no Cols class. 2520/2540 and 2620/2640 fall
     * between UserSearchResult's 2500/2600 and Feedback's 2700/2800 without colliding.
     */
    public static class Skill {
        public static final String TABLE_NAME = "skills";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2540;
        public static final int CODE_ID = 2640;
    }

    /**
     * The "feedback" table, codes 2700 and 2800. NEW maps to "_new", and CREATED maps to
     * "created_at", the string other tables expose as CREATED_AT.
     */
    public static class Feedback {
        public static final String TABLE_NAME = "feedback";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2700;
        public static final int CODE_ID = 2800;

        public static class Cols {
            public static final String TYPE = "type";
            public static final String LAST_MESSAGE = "last_message";
            public static final String NEW = "_new";
            public static final String CREATED = "created_at";
            public static final String ID = "id";
        }
    }

    /**
     * The "feedback_messages" table, codes 2900 and 3000. Its Cols hold no "id" column; rows carry
     * "id_feedback", "author_id", "message" and "time".
     */
    public static class FeedbackMessages {
        public static final String TABLE_NAME = "feedback_messages";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 2900;
        public static final int CODE_ID = 3000;

        public static class Cols {
            public static final String MESSAGE = "message";
            public static final String TIME = "time";
            public static final String AUTHOR_ID = "author_id";
            public static final String ID_FEEDBACK = "id_feedback";
        }
    }

    /**
     * The "question" table, codes 3100 and 3200. QUESTION_ID, URL_ANSWER and GAME_KEY use the same
     * strings ("q_id", "url_answer", "game_key") as QuestionMedia.Cols.
     */
    public static class Question {
        public static final String TABLE_NAME = "question";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 3100;
        public static final int CODE_ID = 3200;

        public static class Cols {
            public static final String COVER = "cover";
            public static final String URL_ANSWER = "url_answer";
            public static final String GAME_KEY = "game_key";
            public static final String OPENED = "opened";
            public static final String ANSWERED = "answered";
            public static final String QUESTION_ID = "q_id";
        }
    }

    /**
     * The "question_media" table, codes 3300 and 3400, the highest here. A new table needs a pair
     * outside every registered code, for example 3500 and 3600 to follow the +100 pattern.
     */
    public static class QuestionMedia {
        public static final String TABLE_NAME = "question_media";
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final int CODE_ALL = 3300;
        public static final int CODE_ID = 3400;

        public static class Cols {
            /**
             * MEDIA maps to the column "url", not "media".
             */
            public static final String MEDIA = "url";
            public static final String URL_ANSWER = "url_answer";
            public static final String GAME_KEY = "game_key";
            public static final String MEDIA_ID = "media_id";
            public static final String DOWNLOADED = "downloaded";
            public static final String QUESTION_ID = "q_id";
            /**
             * The column is "qOrder" rather than "order", which is an SQL keyword and would need
             * quoting as a column name.
             */
            public static final String ORDER = "qOrder";
        }
    }
}
