/*
 * Contact picker that loads phone contacts into checkable groups and then, depending on the action
 * extra, texts a link, returns the picked contacts to the caller, or sends a token to one
 * contact's number. Once READ_CONTACTS is granted, a SelectContactsTypeDialog is given
 * mContactLoader, whose doInBackground takes a radio button id and whose result replaces mGroups.
 * Both the loader and the search field rebuild the adapter through updateList, which filters
 * mGroups by name prefix. The next button reads the action and calls share, getContacts or token;
 * each turns the checked items into FriendItems with phone numbers through
 * getSelectedContactsWithPhones.
 */
package com.mitevex.humanetcore.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.SendTokenRequest;
import com.mitevex.humanetcore.api.requests.video.ShareVideoRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.events.NumberSelectedListener;
import com.mitevex.humanetcore.model.ContactItem;
import com.mitevex.humanetcore.model.FriendItem;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.views.adapters.ContactsListAdapter;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;
import com.mitevex.humanetcore.views.dialogs.MissedPermissionDialog;
import com.mitevex.humanetcore.views.dialogs.ProgressDialog;
import com.mitevex.humanetcore.views.dialogs.SelectContactsTypeDialog;
import com.mitevex.humanetcore.views.dialogs.SelectPhoneNumberDialogFragment;
import com.mitevex.humanetcore.views.widgets.items.ContactItemView;
import com.mitevex.humanetcore.views.widgets.items.GroupItemView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ContactsActivity extends BaseActivity implements NumberSelectedListener {

    private static final String TAG = ContactsActivity.class.getSimpleName();
    /**
     * ACTION_ADD_FRIEND is also the default when the intent carries no action extra, and the next
     * button does nothing for it.
     */
    public static final int ACTION_ADD_FRIEND = 0;
    public static final int ACTION_TOKEN = 5;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_PICK = 3;
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_SHARE_LINK = "shareLink";
    public static final String EXTRA_VIDEO_ID = "videoId";
    public static final String EXTRA_RELATIONSHIP = "relationship";

    /**
     * Contacts groups
     */
    private ArrayList<Group> mGroups;

    /**
     * List adapter
     */
    private ContactsListAdapter mAdapter;

    /**
     * With this intent, the next button texts shareText to the checked contacts and, when videoId
     * is non-zero, reports the share to the server.
     */
    public static Intent newShareInstance(Context context, String shareText, int videoId) {
        Intent intent = new Intent(context, NavigationManager.getContactsActivityClass());
        intent.putExtra(EXTRA_ACTION, ACTION_SHARE);
        intent.putExtra(EXTRA_SHARE_LINK, shareText);
        intent.putExtra(ContactsActivity.EXTRA_VIDEO_ID, videoId);
        return intent;
    }

    /**
     * With this intent, the checked contacts are returned as the activity result, with the
     * relationship value passed back unchanged.
     */
    public static Intent newPickInstance(Context context, int relationship) {
        Intent intent = new Intent(context, NavigationManager.getContactsActivityClass());
        intent.putExtra(EXTRA_ACTION, ACTION_PICK);
        intent.putExtra(EXTRA_RELATIONSHIP, relationship);
        return intent;
    }


    /**
     * With this intent, the token goes to the first checked contact that has a phone number.
     */
    public static Intent newTokenInstance(Context context) {
        Intent intent = new Intent(context, NavigationManager.getContactsActivityClass());
        intent.putExtra(EXTRA_ACTION, ACTION_TOKEN);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_list);

        // Starts empty so the adapter and filter have a list before the loader finishes.
        mGroups = new ArrayList<>();

        EditText searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new SimpleTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the adapter from a fresh filtered copy of mGroups.
                updateList(s.toString());
            }
        });

        //Create a footer (fab bottom margin) for scroll view of the list
        int fabMargin = getResources().getDimensionPixelOffset(R.dimen.round_button_size) +
                getResources().getDimensionPixelOffset(R.dimen.mrg_normal) * 2;
        // The footer is a blank square as wide and tall as the round button plus two normal
        // margins, for example 56 + 16 * 2 = 88 px, so the last row can scroll clear of the
        // floating button.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(fabMargin, fabMargin));
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.friend_list);
        // Passing false makes the footer not selectable; on API levels before 19 footers must be
        // added before setAdapter, which the order here keeps.
        listView.addFooterView(footerView, null, false);


        mAdapter = new ContactsListAdapter(this, mGroups, listView);

        listView.setAdapter(mAdapter);
        // Tapping a contact flips the check on its row view; returning true marks the click as
        // handled.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

            ContactItemView child = (ContactItemView) v;

            boolean newState = !child.getCheck();
            child.setCheck(newState);

            return true;
        });
        listView.setOnItemClickListener((parent, v, position, id) -> {
            ContactItemView child = (ContactItemView) v;
            boolean newState = !child.getCheck();
            child.setCheck(newState);
        });

        // The new state is taken from the group's checked field and applied to the group view and
        // every child item, then the adapter redraws; returning true consumes the click, so the
        // group does not expand or collapse.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            boolean newState = !mAdapter.getGroup(groupPosition).checked;

            GroupItemView groupItem = (GroupItemView) v;
            groupItem.setCheck(newState);

            int childrenCount = mAdapter.getChildrenCount(groupPosition);
            for (int i = 0; i < childrenCount; i++) {
                ContactItem ci = mAdapter.getChild(groupPosition, i);
                ci.setCheck(newState);
            }
            mAdapter.notifyDataSetChanged();

            return true;
        });

        RxPermissions.getInstance(this)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        // The type dialog is posted on the main looper 100 ms later instead of
                        // being shown directly inside the callback.
                        Handler handler = new Handler(getMainLooper());
                        handler.postDelayed(() ->
                                SelectContactsTypeDialog.newInstance(mContactLoader)
                                        .show(getSupportFragmentManager(), SelectContactsTypeDialog.TAG), 100L);
                    } else {
                        // If the permission is refused, the dialog's button closes the screen,
                        // since nothing can be listed.
                        MissedPermissionDialog.show(this, (dialog, which) -> finish());
                    }
                });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing action extra falls back to ACTION_ADD_FRIEND, which does nothing.
                switch (getIntent().getIntExtra(EXTRA_ACTION, ACTION_ADD_FRIEND)) {
                    case ACTION_ADD_FRIEND:
                        break;
                    case ACTION_SHARE:
                        share();
                        break;
                    case ACTION_PICK:
                        getContacts();
                        break;
                    case ACTION_TOKEN:
                        token();
                        break;
                }
            }
        });

    }

    /**
     * Only the first checked contact is used; contacts are ordered by contact id, so that is the
     * one with the lowest id. A contact with several numbers gets a chooser dialog whose choice
     * comes back through onNumberSelected, and one with a single number is sent directly.
     */
    public void token() {
        ArrayList<FriendItem> contacts = getSelectedContactsWithPhones();

        if (contacts.size() > 0) {
            FriendItem selectedContact = contacts.get(0);
            ArrayList<String> phoneNumbers = selectedContact.getPhoneNumbers();
            if (phoneNumbers.size() > 1) {
                SelectPhoneNumberDialogFragment.newInstance(selectedContact.getName(), phoneNumbers)
                        .show(getSupportFragmentManager(), "select_number");
            } else {
                sendTokenToNumber(selectedContact.getName(), phoneNumbers.get(0));
            }
        }

    }

    /**
     * The number is reduced to its digits and prefixed with "+", so "8 (912) 555-01-02" becomes
     * "+89125550102". On success one token is taken from the stored user and the screen closes; on
     * failure the screen stays open.
     */
    public void sendTokenToNumber(String userName, String phoneNumber) {
        AnalyticsHelper.trackEvent(this, "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0442\u043e\u043a\u0435\u043d\u0430");
        phoneNumber = "+" + phoneNumber.replaceAll("\\D+", "");
        getSpiceManager().execute(new SendTokenRequest(userName, phoneNumber), new SimpleRequestListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse baseResponse) {
                super.onRequestSuccess(baseResponse);

                // The token count is lowered locally on the stored user instead of being reloaded
                // from the server.
                UserInfo user = AppUser.getInstance().get();
                user.setTokens(user.getTokens() - 1);
                AppUser.getInstance().set(user);

                finish();
            }
        });
    }

    /**
     * Collects the ids of checked items across all groups, queries their phone rows limited to
     * mobile, work mobile, work and home types and sorted by contact id, then merges consecutive
     * rows of one contact into a single FriendItem named from its first row. A contact checked in
     * two groups is listed twice in ids, but the IN clause matches its rows only once.
     */
    private ArrayList<FriendItem> getSelectedContactsWithPhones() {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < mGroups.size(); i++) {
            ArrayList<ContactItem> group = mGroups.get(i).list;
            for (int j = 0; j < group.size(); j++) {
                ContactItem ci = group.get(j);
                if (ci.isCheck()) {
                    ids.add(ci.getId());
                }
            }
        }

        Cursor cursor = null;
        ArrayList<FriendItem> contacts = new ArrayList<>();
        try {
            cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE},
                    Phone.CONTACT_ID + " IN (" + TextUtils.join(", ", ids) + ") AND " + Phone.TYPE + " IN (" +
                            TextUtils.join(", ", new Integer[]{Phone.TYPE_MOBILE, Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK, Phone.TYPE_HOME}) + ")",
                    null,
                    Phone.CONTACT_ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                // lastId starts at 0, so a first row with any other id opens a new item.
                long lastId = 0;
                FriendItem curItem = null;
                while (true) {
                    long id = cursor.getLong(0);
                    // For rows with contact ids 5, 5, 7: the first row opens item 5, the second
                    // only adds a number, the third stores item 5 and opens item 7, and the end of
                    // the cursor stores item 7, giving two items.
                    if (id != lastId) {
                        // add last
                        if (curItem != null) {
                            contacts.add(curItem);
                        }
                        // and make another
                        curItem = new FriendItem();
                        curItem.setName(cursor.getString(2));
                    }
                    String number = cursor.getString(1);
                    // Rows with a null number still keep their contact's item but add no number to
                    // it.
                    if (curItem != null && number != null) {
                        curItem.addPhoneNumber(number);
                    }

                    if (!cursor.moveToNext()) {
                        // The last open item is stored when the cursor runs out, because no later
                        // id change will store it.
                        if (curItem != null && !contacts.contains(curItem)) {
                            contacts.add(curItem);
                        }
                        break;
                    } else {
                        lastId = id;
                    }

                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * One expandable section of the list; id is set only for groups read from the contacts
     * provider in loadGroups, and checked is read by the group click handler.
     */
    public static class Group {
        public String name;
        public String id;
        public boolean checked;
        public ArrayList<ContactItem> list = new ArrayList<>();
    }

    /**
     * Returns the checked contacts under the "contacts" key together with the pick action and the
     * relationship from the starting intent, defaulting to 0.
     */
    public void getContacts() {
        ArrayList<FriendItem> contacts = getSelectedContactsWithPhones();

        Intent intent = new Intent();

        intent.putExtra(EXTRA_ACTION, ACTION_PICK);
        intent.putExtra(EXTRA_RELATIONSHIP, getIntent().getIntExtra(EXTRA_RELATIONSHIP, 0));
        intent.putParcelableArrayListExtra("contacts", contacts);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The result is set and the screen finishing is scheduled before the SMS intent is built;
     * finish() does not stop this method, so the SMS app is still started. With no checked
     * contacts nothing is sent.
     */
    public void share() {
        String link = getIntent().getStringExtra(EXTRA_SHARE_LINK);
        int videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
        Intent sendIntent;

        ArrayList<FriendItem> contacts = getSelectedContactsWithPhones();
        setResult(RESULT_OK);
        finish();

        if (contacts.size() == 0) {
            return;
        }
        StringBuilder numbersBuilder = new StringBuilder();
        // Takes the first number of each contact, each followed by ";", e.g. "111;222;"; contacts
        // without numbers are skipped.
        for (FriendItem contact : contacts) {
            ArrayList<String> numbers = contact.getPhoneNumbers();
            if (numbers == null || numbers.size() <= 0) {
                continue;
            }
            numbersBuilder.append(numbers.get(0));
            numbersBuilder.append(";");
        }

        // From KitKat on, a SENDTO intent with an encoded smsto: recipient list is used and pinned
        // to the default SMS app when one is known; older versions use a VIEW intent with the
        // mms-sms type and an "address" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

            sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + Uri.encode(numbersBuilder.toString())));
            sendIntent.putExtra("sms_body", link);

            // Make sure only the default SMS messaging app receives this
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", numbersBuilder.toString());
            sendIntent.putExtra("sms_body", link);
        }

        startActivity(sendIntent);

        // The share is reported to the server only when a video id and a number were passed. A
        // value of 0 means there was no video.
        if (videoId != 0 && numbersBuilder.length() > 0) {
            // Example: "111;222;" becomes "111,222," and the substring drops the trailing comma,
            // giving "111,222"; the replaceAll then turns every run of non-digits into ",+",
            // giving "+111,+222". The builder length equals the string length here because replace
            // swaps one character for one.
            String phone = numbersBuilder.toString().replace(";", ",").substring(0, numbersBuilder.length() - 1);
            phone = "+" + phone.replaceAll("\\D+", ",+");

            // The request result is not used; SimpleRequestListener gets no overrides here.
            getSpiceManager().execute(new ShareVideoRequest(videoId, false, phone), new SimpleRequestListener());
            AnalyticsHelper.trackEvent(this, "\u0428\u0435\u0440 \u0432\u0438\u0434\u0435\u043e/\u0433\u0440\u0438\u043c\u0430\u0441\u044b");
        }
    }


    /**
     * AsyncTask to load selected type of contacts
     */
    private AsyncTask<Integer, Void, ArrayList<Group>> mContactLoader = new AsyncTask<Integer, Void, ArrayList<Group>>() {

        private ProgressDialog mDialog;

        // An AsyncTask instance runs at most once and a second execute throws
        // IllegalStateException, so this field loads contacts a single time per activity instance.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = new ProgressDialog(ContactsActivity.this);
            mDialog.setTitle(R.string.loading);
            mDialog.show();
        }

        @Override
        protected ArrayList<Group> doInBackground(Integer... params) {
            // params[0] is the id of the chosen radio button; any other id returns null, which
            // filter then treats as an empty list.
            int selectedType = params[0];
            if (selectedType == R.id.rb_fav) {
                return loadFavorites();
            } else if (selectedType == R.id.rb_all) {
                return loadAll();
            } else if (selectedType == R.id.rb_group) {
                return loadGroups();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Group> groups) {
            super.onPostExecute(groups);

            // The loaded list replaces mGroups entirely, and updateList("") shows all of it
            // whatever the search field currently holds.
            mGroups = groups;
            updateList("");

            // Dismisses only if the dialog is still showing.
            if (mDialog != null && !mDialog.isDismissed()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Load contacts from all groups
     *
     * @return Array of groups
     */
    public ArrayList<Group> loadAll() {
        // A single group named from resources that holds every contact with a phone number.
        ArrayList<Group> all = new ArrayList<>(1);

        Group g = new Group();
        g.name = getString(R.string.share_contact_group_all);
        g.list = getUsersWhere(null);

        all.add(g);
        return all;
    }

    /**
     * Load favorite contacts
     *
     * @return Array of favorite contacts
     */
    public ArrayList<Group> loadFavorites() {
        ArrayList<Group> favorites = new ArrayList<>(1);

        Group g = new Group();
        g.name = getString(R.string.share_contact_group_favorites);
        // getUsersWhere adds the phone-number condition, so only starred contacts with a number
        // are listed.
        g.list = getUsersWhere(ContactsContract.Contacts.STARRED + "='1'");

        favorites.add(g);
        return favorites;
    }

    /**
     * Case-insensitive name prefix match in the default locale: "an" matches "Anna" and "ANDREW"
     * but not "Joan". Groups with no match are dropped, and the copies carry only the name, not id
     * or checked; the ContactItem objects are shared, so their check state survives filtering.
     */
    private ArrayList<Group> filter(String filter) {
        filter = filter.toUpperCase(Locale.getDefault());

        int size = mGroups != null ? mGroups.size() : 0;
        ArrayList<Group> result = new ArrayList<Group>(size);
        for (int i = 0; i < size; i++) {
            ArrayList<ContactItem> adapterChildList = mGroups.get(i).list;
            ArrayList<ContactItem> childList = new ArrayList<ContactItem>();
            for (int j = 0; j < adapterChildList.size(); j++) {
                ContactItem c = adapterChildList.get(j);

                if (c.getName().toUpperCase(Locale.getDefault()).startsWith(filter)) {
                    childList.add(c);
                }
            }
            if (childList.size() > 0) {
                Group g = new Group();
                g.name = mGroups.get(i).name;
                g.list = childList;
                result.add(g);
            }

        }

        return result;
    }

    /**
     * Load all groups from phone contacts
     *
     * @return Array of groups
     */
    public ArrayList<Group> loadGroups() {
        // One Group per contacts-provider group row, including groups with no matching members,
        // with one extra members query per group.
        ArrayList<Group> groups = new ArrayList<Group>();
        // Get the ContentResolver
        ContentResolver cr = getContentResolver();

        // Get the Cursor of the All groups
        String[] cols = {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
        Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, cols,
                null, null, null);

        if (cursor != null) {
            int idCol = cursor.getColumnIndex(ContactsContract.Groups._ID);
            int titleCol = cursor.getColumnIndex(ContactsContract.Groups.TITLE);

            while (cursor.moveToNext()) {
                Group g = new Group();
                g.id = cursor.getString(idCol);
                g.name = cursor.getString(titleCol);
                g.list = fetchGroupMembers(g.id);
                groups.add(g);
            }

            cursor.close();
        }


        Log.i(TAG, mGroups.toString() + mGroups.size());

        return groups;
    }

    /**
     * Appends the phone-number condition to the given clause, so "starred='1'" becomes
     * "starred='1' AND has_phone_number = 1", and a null or empty clause leaves only that
     * condition. Results are sorted by display name with localized collation.
     */
    public ArrayList<ContactItem> getUsersWhere(String filter) {
        ArrayList<ContactItem> users = new ArrayList<ContactItem>();

        if (!TextUtils.isEmpty(filter)) {
            filter += " AND ";
        } else {
            filter = "";
        }

        // check whether contact has phone number
        filter += ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";

        Cursor cursorUsers = getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME}, filter, null,
                        ContactsContract.Contacts.DISPLAY_NAME
                                + " COLLATE LOCALIZED ASC");

        if (cursorUsers != null) {
            if (cursorUsers.moveToFirst()) {
                do {
                    int id_contact = cursorUsers.getInt(cursorUsers
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    String cName = cursorUsers.getString(cursorUsers
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    ContactItem c = new ContactItem(id_contact, cName);
                    users.add(c);
                } while (cursorUsers.moveToNext());
                cursorUsers.close();
            }
        }
        return users;
    }

    /**
     * Only the adapter content changes; mGroups stays whole so later searches filter the full list
     * again.
     */
    private void updateList(String filter) {
        ArrayList<ContactsActivity.Group> groups = filter(filter);
        mAdapter.replace(groups);
    }

    /**
     * Get all contacts in the group
     *
     * @param groupId id of the contacts group
     * @return contacts of the group that have a phone number
     */
    private ArrayList<ContactItem> fetchGroupMembers(String groupId) {
        ArrayList<ContactItem> members = new ArrayList<>();

        // Matches group-membership data rows whose DATA1 equals the group id, limited to contacts
        // with a phone number; the id is inserted into the clause without quotes.
        String where = ContactsContract.Data.DATA1 + "="
                + groupId + " AND " + ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" +
                " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";

        // The item id is the member's contact id, the key getSelectedContactsWithPhones matches.
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME};

        Cursor cursorGroups = getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, projection,
                        where, null,
                        ContactsContract.Data.DISPLAY_NAME
                                + " COLLATE LOCALIZED ASC");

        // The null check in the loop condition lets a failed query yield an empty list.
        while (cursorGroups != null && cursorGroups.moveToNext()) {
            int contactId = cursorGroups.getInt(cursorGroups
                    .getColumnIndex(projection[0]));
            String name = cursorGroups.getString(cursorGroups
                    .getColumnIndex(projection[1]));

            ContactItem c = new ContactItem(contactId, name);
            members.add(c);
        }
        if (cursorGroups != null) {
            cursorGroups.close();
        }

        return members;
    }

    /**
     * Called by the phone-number chooser shown from token(), completing the send with the chosen
     * number.
     */
    @Override
    public void onNumberSelected(String contactName, String selectedNumber) {
        sendTokenToNumber(contactName, selectedNumber);
    }
}
