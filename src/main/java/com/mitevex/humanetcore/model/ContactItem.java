package com.mitevex.humanetcore.model;

/**
 * A phone contact in the contacts list: its contact id, display name and whether it is checked.
 */
public class ContactItem {

    private long mId;
    private String mName;
    private boolean mCheck;

    public ContactItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    /**
     * Never null, so name filtering can compare it directly.
     */
    public String getName() {
        return mName != null ? mName : "";
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }
}
