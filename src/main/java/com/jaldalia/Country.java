/*
 * Holds one dial-code entry parsed from a comma-separated line, with its flag image path and an
 * ordering by dial code then priority. The adapter sorts with this ordering before showing
 * entries.
 */
package com.jaldalia;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

public class Country implements Comparable<Country> {

    private String mName;
    private String mCountryISO;
    private int mCountryCode;
    private String mCountryCodeStr;
    private int mPriority;
    private String mFlagUri;
    private int mNum;

    /**
     * Expects at least three fields: name, ISO code and numeric dial code, then an optional
     * priority. With fewer than three fields it throws, and a non-numeric code throws
     * NumberFormatException. A missing priority leaves it at 0. The context argument is not used.
     */
    public Country(Context context, String line, int num) {
        String[] items = line.split(",");
        mNum = num;
        mName = items[0];
        mCountryISO = items[1];
        mCountryCode = Integer.parseInt(items[2]);
        mCountryCodeStr = "+" + items[2];
        if (items.length > 3) {
            mPriority = Integer.parseInt(items[3]);
        }
        mFlagUri = String.format(Locale.getDefault(),"assets://flags/f%03d.png", num);
    }


    public String getName() {
        return mName;
    }

    public String getCountryISO() {
        return mCountryISO;
    }

    public int getCountryCode() {
        return mCountryCode;
    }

    public String getCountryCodeStr() {
        return mCountryCodeStr;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getFlagUri() {
        return mFlagUri;
    }

    public int getNum(){
        return mNum;
    }

    @Override
    public int compareTo(@NonNull Country o) {
        // Orders by dial code, then by priority. Entries equal in both compare as 0.
        if (mCountryCode == o.getCountryCode()) {
            return mPriority == o.getPriority() ? 0 : mPriority < o.getPriority() ? -1 : 1;
        } else {
            return mCountryCode <= o.getCountryCode() ? -1 : 1;
        }
    }

    @Override
    public String toString() {
        return mCountryCodeStr;
    }
}
