/*
 * A contact with a name and normalized phone numbers that can be read from JSON and passed between
 * Android components as a Parcelable. The parcel constructor reads the name and then the numbers,
 * the same order writeToParcel writes them, and the two must stay in step.
 */
package com.mitevex.humanetcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FriendItem implements Parcelable {

    @SerializedName("phones")
    private ArrayList<String> mNumbers = new ArrayList<>();

    @SerializedName("name")
    private String mName;

    public FriendItem() {

    }

    private FriendItem(Parcel in) {
        mName = in.readString();
        // Reads into the list created by the field initializer.
        in.readStringList(mNumbers);
    }

    public ArrayList<String> getPhoneNumbers() {
        return mNumbers;
    }

    public void addPhoneNumber(String number) {
        // Keeps only digits, then turns a leading 8 into 7. Example: "8 (912) 345-67-89" becomes
        // "89123456789" and then "79123456789". Input with no digits adds an empty string.
        number = number.replaceAll("[^\\d]", "");
        if (number.startsWith("8")) {
            number = "7" + number.substring(1, number.length());
        }

        mNumbers.add(number);
    }

    public void setPhoneNumbers(ArrayList<String> numbers) {
        mNumbers = numbers;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeStringList(mNumbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendItem> CREATOR = new Creator<FriendItem>() {
        @Override
        public FriendItem createFromParcel(Parcel in) {
            return new FriendItem(in);
        }

        @Override
        public FriendItem[] newArray(int size) {
            return new FriendItem[size];
        }
    };
}
