/*
 * Exposes the DBHelper database through Android's content provider interface. Each call maps its
 * URI to a table name using ContentDescriptor's matcher, then runs the matching SQLiteDatabase
 * operation on that table. Writes that change rows call notifyChange on the same URI, and query
 * registers its cursor for that URI, so open cursors learn of changes. An ID URI selects the same
 * table as its collection URI, and any row filter must come from the caller's selection.
 */
package com.mitevex.humanetcore.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class DataProvider extends ContentProvider {

    /**
     * Shared singleton helper; the provider does not close it.
     */
    private DBHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; the database itself is opened only when the
        // first query or write asks for it.
        mDbHelper = DBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // No grouping or having is applied, and the id segment of an ID URI is not added to the
        // selection.
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI, so notifyChange from the write methods on the same URI
        // reaches observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String table = getTableName(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Stays -1 if the insert throws; -1 is also the value SQLiteDatabase.insert returns on
        // failure.
        long id = -1;
        try {
            id = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id != -1) {
            getContext().getContentResolver().notifyChange(uri, null);
            // On success the new row id is appended: for example, a videos URI with new id 42
            // becomes that URI followed by /42.
            return Uri.withAppendedPath(uri, Long.toString(id));
        }
        // On failure the URI comes back unchanged and no observer is notified, so callers detect
        // failure by comparing it with what they passed in.
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null selection deletes every row in the table; the returned count decides whether
        // observers are notified.
        int count = db.delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @NonNull ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Observers hear nothing when no row matched.
        int count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String table = getTableName(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int numInserted = 0;
        // One transaction covers the whole batch, so all rows commit together or none do.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // REPLACE means a row whose UNIQUE column matches an existing row overwrites it
                // instead of failing; an example is id in balance, countries or cities.
                long newID = db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);

                // A result of -1, or 0, aborts the whole batch by throwing into the catch below.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // Set only after the commit is marked, so any failure returns 0. An empty array
            // commits nothing and returns 0, but still notifies.
            numInserted = values.length;
        } catch (Exception e ) {
            // Exceptions are logged and swallowed. endTransaction then rolls back, because
            // setTransactionSuccessful was never reached.
            Log.e("bulkInsert", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * Both codes of each ContentDescriptor entry map to one table. An unknown URI throws
     * IllegalArgumentException, which propagates out of query, insert, update, delete and
     * bulkInsert.
     */
    private String getTableName(Uri uri) {
        final int MATCH = ContentDescriptor.URI_MATCHER.match(uri);
        String table;
        switch (MATCH) {
            //videos
            case ContentDescriptor.Videos.CODE_ALL:
            case ContentDescriptor.Videos.CODE_ID:
                table = "videos";
                break;
            //videos upload
            case ContentDescriptor.VideosUpload.CODE_ALL:
            case ContentDescriptor.VideosUpload.CODE_ID:
                table = "videosUpload";
                break;
            //categories
            case ContentDescriptor.Categories.CODE_ALL:
            case ContentDescriptor.Categories.CODE_ID:
                table = "categories";
                break;
            //balance
            case ContentDescriptor.Balances.CODE_ALL:
            case ContentDescriptor.Balances.CODE_ID:
                table = "balance";
                break;
            //countries
            case ContentDescriptor.Countries.CODE_ALL:
            case ContentDescriptor.Countries.CODE_ID:
                table = "countries";
                break;
            //cities
            case ContentDescriptor.Cities.CODE_ALL:
            case ContentDescriptor.Cities.CODE_ID:
                table = "cities";
                break;
            //votes
            case ContentDescriptor.Votes.CODE_ALL:
            case ContentDescriptor.Votes.CODE_ID:
                table = "votes";
                break;
            //options
            case ContentDescriptor.VoteOptions.CODE_ALL:
            case ContentDescriptor.VoteOptions.CODE_ID:
                table = "options";
                break;
            //grimaces
            case ContentDescriptor.Grimaces.CODE_ALL:
            case ContentDescriptor.Grimaces.CODE_ID:
                table = "grimaces";
                break;
            case ContentDescriptor.GrimaceStatistic.CODE_ALL:
            case ContentDescriptor.GrimaceStatistic.CODE_ID:
                table = "grimace_statistic";
                break;
            //search user
            case ContentDescriptor.UserSearchResult.CODE_ALL:
            case ContentDescriptor.UserSearchResult.CODE_ID:
                table = "user_search";
                break;
            // DBHelper's own createTables builds neither pets nor skills; only its Delegate can
            // add those tables.
            case ContentDescriptor.Nursling.CODE_ALL:
            case ContentDescriptor.Nursling.CODE_ID:
                table = "pets";
                break;
            case ContentDescriptor.Skill.CODE_ALL:
            case ContentDescriptor.Skill.CODE_ID:
                table = "skills";
                break;
            //feedback
            case ContentDescriptor.Feedback.CODE_ALL:
            case ContentDescriptor.Feedback.CODE_ID:
                table = "feedback";
                break;
            //feedback messages
            case ContentDescriptor.FeedbackMessages.CODE_ALL:
            case ContentDescriptor.FeedbackMessages.CODE_ID:
                table = "feedback_messages";
                break;
            //camera questions
            case ContentDescriptor.Question.CODE_ALL:
            case ContentDescriptor.Question.CODE_ID:
                table = "question";
                break;
            //questions media
            case ContentDescriptor.QuestionMedia.CODE_ALL:
            case ContentDescriptor.QuestionMedia.CODE_ID:
                table = "question_media";
                break;
            default:
                throw new IllegalArgumentException("Can't recognize uri!");
        }
        return table;
    }
}
