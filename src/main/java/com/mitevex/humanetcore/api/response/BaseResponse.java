package com.mitevex.humanetcore.api.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The fields every server answer carries inside its "response" object: whether the call was
 * accepted, a status code that some calls give a meaning of their own (user.verify: 0 while the
 * profile is not filled), and the error texts of a refused call.
 */
public class BaseResponse {

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("errors")
    private List<String> mErrors;

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The error texts joined by line breaks, or null when the server sent none.
     */
    public String getErrorsMessage() {
        if (mErrors == null || mErrors.isEmpty()) {
            return null;
        }
        return TextUtils.join("\n", mErrors);
    }
}
