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

/**
 * Maps each matched URI to one table in DBHelper's database. Every successful write notifies
 * observers of that URI.
 */
public class DataProvider extends ContentProvider {

    private DBHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Shares the DBHelper singleton, so the provider and direct DBHelper callers work on the
        // same database.
        mDbHelper = DBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so observers requery when notifyChange fires for it.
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
        // -1 is SQLiteDatabase.insert's failure value. On failure the original uri is returned
        // unchanged and nothing is notified.
        long id = -1;
        try {
            id = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id != -1) {
            getContext().getContentResolver().notifyChange(uri, null);
            // For example, a uri ending in videos with new row id 12 comes back as that uri plus
            // /12.
            return Uri.withAppendedPath(uri, Long.toString(id));
        }
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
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
        // All rows go in one transaction. If any row fails, the whole batch rolls back and 0 is
        // returned.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // CONFLICT_REPLACE removes any existing row that clashes on _id or a UNIQUE column
                // before inserting.
                long newID = db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);

                if (newID <= 0) {
                    // Throwing skips setTransactionSuccessful, so endTransaction rolls the batch
                    // back.
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            numInserted = values.length;
        } catch (Exception e ) {
            Log.e("bulkInsert", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

    private String getTableName(Uri uri) {
        // Several match codes map to one table. Any URI the matcher does not recognise throws
        // IllegalArgumentException.
        final int MATCH = ContentDescriptor.URI_MATCHER.match(uri);
        String table;
        switch (MATCH) {
            //videos
            case 100:
            case 200:
                table = "videos";
                break;
            //videos upload
            case 101:
            case 201:
                table = "videosUpload";
                break;
            //categories
            case 500:
            case 600:
                table = "categories";
                break;
            //balance
            case 900:
            case 1000:
                table = "balance";
                break;
            //countries
            case 1100:
            case 1200:
                table = "countries";
                break;
            //cities
            case 1300:
            case 1400:
                table = "cities";
                break;
            //votes
            case 1700:
            case 1800:
                table = "votes";
                break;
            //options
            case 1900:
            case 2000:
                table = "options";
                break;
            //grimaces
            case 1500:
            case 1600:
                table = "grimaces";
                break;
            case 2300:
            case 2400:
                table = "grimace_statistic";
                break;
            //search user
            case 2500:
            case 2600:
                table = "user_search";
                break;
            case 2520:
            case 2620:
                table = "pets";
                break;
            case 2540:
            case 2640:
                table = "skills";
                break;
            //feedback
            case 2700:
            case 2800:
                table = "feedback";
                break;
            //feedback messages
            case 2900:
            case 3000:
                table = "feedback_messages";
                break;
            //camera questions
            case 3100:
            case 3200:
                table = "question";
                break;
            //questions media
            case 3300:
            case 3400:
                table = "question_media";
                break;
            default:
                throw new IllegalArgumentException("Can't recognize uri!");
        }
        return table;
    }
}
