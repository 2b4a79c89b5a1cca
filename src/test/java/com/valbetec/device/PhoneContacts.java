package com.valbetec.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

/**
 * The phone's contacts, as the system's contacts provider serves them (ContactsContract), over an
 * in-memory SQLite store: contacts (name, starred, has a number), data rows (phone numbers and
 * group memberships, with their contact's columns) and groups. The device stand-in adds contacts
 * as the phone's contacts app would; the app only reads.
 */
public class PhoneContacts extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, starred INTEGER)");
        mDb.execSQL("CREATE TABLE data_row (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
        mDb.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, starred, EXISTS (SELECT 1 FROM data_row d"
                + " WHERE d.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contact c");
        // one raw contact per contact, numbered apart from the contacts as the provider numbers its
        // own tables (on a phone whose contacts were joined or deleted the two ids differ)
        mDb.execSQL("CREATE VIEW data AS SELECT d._id, d.contact_id, d.contact_id + 100 AS raw_contact_id, d.mimetype, d.data1,"
                + " d.data2, c.display_name, c.starred, c.has_phone_number FROM data_row d JOIN contacts c ON c._id = d.contact_id");
        return true;
    }

    /**
     * Adds a mobile number to the contact of that name (a new contact if there is none), starred
     * if asked, and puts it in the group of that title (a new group if there is none), if given.
     */
    public void add(String name, String number, boolean starred, String group) {
        long contact = DatabaseUtils.longForQuery(mDb, "SELECT COALESCE(MAX(_id), 0) FROM contact WHERE display_name = ?", new String[]{name});
        if (contact == 0) {
            ContentValues values = new ContentValues();
            values.put("display_name", name);
            values.put("starred", 0);
            contact = mDb.insert("contact", null, values);
        }
        if (starred) {
            mDb.execSQL("UPDATE contact SET starred = 1 WHERE _id = ?", new Object[]{contact});
        }
        addData(contact, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE);
        if (group != null) {
            long groupId = DatabaseUtils.longForQuery(mDb, "SELECT COALESCE(MAX(_id), 0) FROM groups WHERE title = ?", new String[]{group});
            if (groupId == 0) {
                ContentValues values = new ContentValues();
                values.put("title", group);
                groupId = mDb.insert("groups", null, values);
            }
            addData(contact, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId), null);
        }
    }

    private void addData(long contact, String mimeType, String data1, Integer data2) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contact);
        values.put("mimetype", mimeType);
        values.put("data1", data1);
        values.put("data2", data2);
        mDb.insert("data_row", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            table = "contacts";
        } else if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
            table = "data";
        } else if (uri.equals(Phone.CONTENT_URI)) {
            table = "data";
            selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        } else if (uri.equals(ContactsContract.Groups.CONTENT_URI)) {
            table = "groups";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
