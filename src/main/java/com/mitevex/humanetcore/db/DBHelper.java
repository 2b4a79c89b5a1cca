/*
 * Owns the app's SQLite schema: one lazily created helper opens the database named by DB_NAME at
 * the version App reports, creates fifteen fixed tables on first open, and lets an optional
 * Delegate add its own tables. On any version change, up or down, every fixed table and the
 * delegate's tables are dropped and rebuilt, so stored rows do not survive a version bump. The
 * Delegate must be registered through init before the database is first opened, because sDelegate
 * is only consulted during onCreate and onUpgrade. The table list in getTables drives both
 * dropping and truncating.
 */
package com.mitevex.humanetcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitevex.humanetcore.App;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory; changing it opens a new, empty database
     * rather than migrating the old one.
     */
    private static final String DB_NAME = "oneclickgain.db";

    /**
     * Process-wide instance, created by whichever getInstance overload runs first; later calls
     * ignore their Context.
     */
    private static DBHelper instance;
    /**
     * Optional hook for extra tables; while null, only the fixed tables are created and dropped.
     */
    private static Delegate sDelegate;

    /**
     * Takes effect only for create or upgrade runs that happen after this call, so call it before
     * the database is first opened.
     */
    public static void init(Delegate delegate) {
        sDelegate = delegate;
    }

    /**
     * Uses the App singleton as the Context, so App must already exist before the first call.
     */
    public static DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper(App.getInstance());
        }
        return instance;
    }

    /**
     * If an instance already exists, the given context is not used at all.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * The version is read from App once, at construction; SQLiteOpenHelper compares it with the
     * version stored in the file to choose onCreate, onUpgrade or onDowngrade.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, App.getDatabaseVersion());
    }

    /**
     * Builds all fixed tables, then the delegate's tables. Every statement is a plain CREATE
     * TABLE, so it must run on an empty schema: onCreate runs on a new file, and onUpgrade drops
     * everything first.
     */
    private void createTables(SQLiteDatabase db) {
        /*** create videos table ***/
        String createVideosTable = "CREATE TABLE videos(  _id INTEGER PRIMARY KEY AUTOINCREMENT,"               //0
                + "video_id INTEGER,"                //1
                + "video_url TEXT,"                  //2
                + "video_short_url TEXT,"            //3
                + "thumb_url TEXT,"                  //4
                + "created_at INTEGER,"              //5
                + "author_id INTEGER,"               //6
                + "author_name TEXT,"                //7
                + "title TEXT,"                      //8
                + "views INTEGER,"                   //9
                + "likes INTEGER,"                   //10
                + "replies INTEGER,"                 //11
                + "replay_id INTEGER,"               //12
                + "id_pet INTEGER,"                  //13 pet id
                + "comments_count INTEGER,"          //14
                + "smile_id INTEGER,"                //15 grimace id
                + "length INTEGER,"                  //16
                + "my_mark INTEGER,"                 //17
                + "tags TEXT, "                      //18
                + "guessed INTEGER,"                 //19
                + "id_city TEXT,"                    //20
                + "id_country TEXT,"                 //21
                + "cost INTEGER,"                    //22
                + "paid INTEGER,"                    //23
                + "earn INTEGER,"                    //24
                + "game_id INTEGER,"                 //25
                + "type INTEGER,"                    //26
                + "params TEXT,"                     //27
                + "category_id INTEGER,"             //28
                + "screen INTEGER);";                //29
        // The trailing numbers above give each column's position, with _id at 0, which is the
        // order a SELECT * cursor returns.
        db.execSQL(createVideosTable);
        /*** create videos upload table ***/
        String createUploadVideosTable = "CREATE TABLE videosUpload(  _id INTEGER PRIMARY KEY AUTOINCREMENT," + "video_url TEXT,"
                + "video_short_url TEXT,"
                + "thumb_url TEXT,"
                + "created_at INTEGER,"
                + "replay_id INTEGER,"
                + "id_pet INTEGER,"
                + "smile_id INTEGER,"
                + "tags TEXT, "
                + "cost INTEGER,"
                + "avatar_type INTEGER,"
                + "to_upload INTEGER,"
                + "uploaded_video TEXT,"
                + "uploaded_image TEXT,"
                + "additional_params TEXT,"
                + "product_type INTEGER,"
                + "type INTEGER,"
                + "category_id INTEGER,"
                + "latitude REAL,"
                + "longitude REAL);";
        db.execSQL(createUploadVideosTable);
        /**create category table**/
        String createCategoryTable = "CREATE TABLE categories"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER,"
                + "name_eng TEXT, "
                + "name_esp TEXT, "
                + "name_rus TEXT, "
                + "video_type INTEGER, "
                + "tech INTEGER, "
                + "params TEXT, "
                + "thumb TEXT, "
                + "main INTEGER, "
                + "video_count INTEGER);";
        db.execSQL(createCategoryTable);
        /*** create balance table ***/
        String createBalanceTable = "CREATE TABLE balance(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE,type INTEGER,change FLOAT,video_id INTEGER,video_img TEXT,tab_posistion INTEGER,created_at INTEGER);";
        db.execSQL(createBalanceTable);
        /*** create countries table ***/
        String createCountryTable = "CREATE TABLE countries(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE,name_eng TEXT,name_rus TEXT,name_esp TEXT,country_code INTEGER);";
        db.execSQL(createCountryTable);
        /*** create cities table ***/
        String createCitiesTable = "CREATE TABLE cities(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE,country_id INTEGER,name_eng TEXT,name_rus TEXT,name_esp TEXT);";
        db.execSQL(createCitiesTable);
        /*** create grimaces table ***/
        String createGrimacesTable = "CREATE TABLE grimaces(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,author_id INTEGER,smile_id INTEGER,bought INTEGER,selling INTEGER,url TEXT,effect INTEGER,type INTEGER, to_upload INTEGER );";
        db.execSQL(createGrimacesTable);
        /*** create grimaces statistics table ***/
        String createGrimaceStatisticsTable = "CREATE TABLE grimace_statistic(_id INTEGER PRIMARY KEY AUTOINCREMENT, grimace_id INTEGER,use_count INTEGER);";
        db.execSQL(createGrimaceStatisticsTable);
        String createVotesTable = "CREATE TABLE votes(_id INTEGER PRIMARY KEY AUTOINCREMENT, title_eng TEXT,title_rus TEXT,title_esp TEXT,descr_eng TEXT,descr_rus TEXT,descr_esp TEXT,status INTEGER,voted INTEGER,my_vote INTEGER,type INTEGER,votes INTEGER,IS_MY_INITIATED INTEGER DEFAULT 0);";
        db.execSQL(createVotesTable);
        /*** create options table ***/
        String createOptionsTable = "CREATE TABLE options(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,vote_id INTEGER,votes INTEGER,title_eng TEXT,title_rus TEXT,title_esp TEXT);";
        db.execSQL(createOptionsTable);
        /*** create user_search table ***/
        String createUserSearch = "CREATE TABLE user_search(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,first_name TEXT,last_name TEXT,avatar TEXT,city TEXT,country TEXT,id_city INTEGER,id_country INTEGER,lang TEXT,hobbie TEXT,sport TEXT,pets TEXT,interest TEXT,religion TEXT,craft TEXT,tags TEXT,game TEXT,non_game TEXT,extreme TEXT,virtual TEXT,how_i_look TEXT,part_games TEXT,REQUIRED TEXT,rating FLOAT);";
        db.execSQL(createUserSearch);
        /*** create feedback table ***/
        String createFeedbackTable = "CREATE TABLE feedback(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,type INTEGER,last_message TEXT,_new INTEGER,created_at INTEGER);";
        db.execSQL(createFeedbackTable);
        /*** create feedback messages table ***/
        String createFeedbackMessagesTable = "CREATE TABLE feedback_messages(_id INTEGER PRIMARY KEY AUTOINCREMENT, author_id INTEGER,id_feedback INTEGER,message TEXT,time INTEGER);";
        db.execSQL(createFeedbackMessagesTable);
        /*** create camera questions table ***/
        String createCameraQuestionsTable = "CREATE TABLE question(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "game_key TEXT," +
                "q_id INTEGER," +
                "answered INTEGER DEFAULT 0," +
                "opened INTEGER DEFAULT 0," +
                "cover TEXT," + "url_answer TEXT);";
        db.execSQL(createCameraQuestionsTable);
        /*** create questions media table ***/
        String createQuestionsMediaTable = "CREATE TABLE question_media(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "q_id INTEGER," +
                "qOrder INTEGER, " + "game_key TEXT," +
                "media_id INTEGER," +
                "url TEXT," + "url_answer TEXT," + "downloaded INTEGER);";
        db.execSQL(createQuestionsMediaTable);
        // Delegate tables are created last, in the same call, so they are built both on first
        // creation and on every rebuild.
        if (sDelegate != null) {
            sDelegate.createTables(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Drops every table in getTables, then lets the delegate drop its own. IF EXISTS in dropTable
     * keeps this from failing when a table was never created.
     */
    private void dropTables(SQLiteDatabase db) {
        String[] tables = getTables();
        for (String table : tables) {
            dropTable(db, table);
        }
        if (sDelegate != null) {
            sDelegate.dropTable(db);
        }
    }

    /**
     * No migration is done: every version change discards all rows and rebuilds the schema. For
     * example, moving from version 3 to 4 leaves every table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }

    /**
     * Treated like an upgrade, so opening with a lower version also wipes and rebuilds instead of
     * throwing, which is SQLiteOpenHelper's default.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Static, so no helper instance is needed; a table that does not exist is ignored.
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Removes all rows from the fixed tables but keeps their schema; delegate tables are not
     * touched.
     */
    public void trancateTables(SQLiteDatabase db) {
        String[] tables = getTables();
        trancateTables(db, tables);
    }

    /**
     * A delete with no where clause empties each named table; an empty array does nothing.
     */
    public static void trancateTables(SQLiteDatabase db, String[] tables) {
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /**
     * Must list exactly the tables createTables builds, or dropTables and trancateTables will miss
     * them. A fresh array is returned on each call.
     */
    private String[] getTables() {
        return new String[]{"videos", "videosUpload", "categories", "countries", "cities", "balance", "votes", "options", "user_search", "feedback", "feedback_messages", "question", "question_media", "grimaces", "grimace_statistic"};
    }

    /**
     * Lets other code add tables to this database. dropTable is called once per rebuild, so it has
     * to drop every table that createTables added.
     */
    public interface Delegate {
        void createTables(SQLiteDatabase db);

        void dropTable(SQLiteDatabase db);
    }
}
