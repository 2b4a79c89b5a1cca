/*
 * Loads a page of the video feed from the flow service and mirrors it into the local Videos
 * content provider table, tagging each row with a screen value. Callers set optional filters
 * (user, pet, reply, a "last" value, or a raw params map), then call saveData before the request
 * runs, because loadDataFromNetwork reads mScreen and mPagination. Unless the request is a
 * pagination one, the rows for that screen are deleted after the network call returns. The new
 * videos are then bulk-inserted with the same screen value.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.video.FlowResponse;
import com.mitevex.humanetcore.api.sets.FlowApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Video;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFlowRequest extends RetrofitSpiceRequest<FlowResponse, FlowApiSet> {

    int mReplyId;
    long mLast;
    HashMap<String, Object> mParams;
    int mUserId;
    int mPetId;
    private long mScreen;
    private boolean mPagination;

    public GetFlowRequest(HashMap<String, Object> params) {
        super(FlowResponse.class, FlowApiSet.class);
        this.mParams = params;
    }

    public GetFlowRequest() {
        super(FlowResponse.class, FlowApiSet.class);
    }

    public void setReplyId(int replyId) {
        this.mReplyId = replyId;
    }

    public void setLast(long last) {
        this.mLast = last;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public void setPetId(int petId) {
        this.mPetId = petId;
    }

    /**
     * The screen value scopes the delete and is written into each inserted row's "screen" column.
     * When pagination is true, existing rows are kept, so the new page is added to them.
     */
    public void saveData(long screen, boolean pagination) {
        mScreen = screen;
        mPagination = pagination;
    }

    @Override
    public FlowResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);

        // Zero means unset for each id filter, so an id of 0 is never sent.
        if (mUserId != 0) {
            argsMap.put("id_user", mUserId);
        }

        if (mPetId != 0) {
            argsMap.put("id_pet", mPetId);
        }

        // A reply id takes precedence: when it is set, the params map from the constructor is
        // ignored entirely.
        if (mReplyId != 0) {
            argsMap.put("id_reply", mReplyId);
        }
        else {
            if (mParams != null) {
                argsMap.putAll(mParams);
            }
        }

        if(mLast > 0) {
            argsMap.put("last", mLast);
        }

        Log.i("API: GetFlowRequest", argsMap.toString());
        FlowResponse response =  getService().getFlow(App.API_APP_NAME, argsMap);

        Context context = App.getInstance();

        // The delete runs only after getFlow has returned, so a failed call leaves the cached rows
        // in place.
        if(!mPagination) {
            context.getContentResolver().delete(ContentDescriptor.Videos.URI, "screen = " + mScreen, null);
        }

        ArrayList<Video> videos = response.getFlow();
        if (videos != null) {
            int size = videos.size();
            ContentResolver resolver = context.getContentResolver();
            ContentValues[] contentValues = new ContentValues[size];

            for (int i = 0; i < size; i++) {
                Video video = videos.get(i);
                ContentValues values = video.toContentValues();
                values.put("screen", mScreen);
                contentValues[i] = values;
            }
            resolver.bulkInsert(ContentDescriptor.Videos.URI, contentValues);

        }
        return response;
    }
}
