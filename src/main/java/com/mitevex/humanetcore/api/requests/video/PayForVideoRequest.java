/*
 * Pays for one video through the video service, then updates that video's cached row. The stored
 * "earn" value is read, increased by the absolute coin change the server reports, and written back
 * together with "paid" set to 0.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseCoinsResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class PayForVideoRequest extends RetrofitSpiceRequest<BaseCoinsResponse, VideoApiSet> {

    private int mVideoId;

    public PayForVideoRequest(int videoId) {
        super(BaseCoinsResponse.class, VideoApiSet.class);
        mVideoId = videoId;
    }

    @Override
    public BaseCoinsResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);
        argsMap.put("id_video", mVideoId);

        Log.d("PayForVideoRequest", argsMap.toString());
        BaseCoinsResponse response = getService().payForVideo(App.API_APP_NAME, argsMap);

        ContentResolver resolver = App.getInstance().getContentResolver();
        int earn = 0;
        // If the cursor is null or no row matches the id, earn starts from 0. The update below
        // then matches no rows.
        Cursor cursor = resolver.query(ContentDescriptor.Videos.URI, new String[]{"earn"}, "video_id=" + mVideoId, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                earn = cursor.getInt(0);
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Math.abs keeps the increase positive whatever the sign of the reported change: a stored
        // 10 and a change of -3 give 13.
        earn += Math.abs(response.getCoinsChange());

        ContentValues values = new ContentValues(2);
        values.put("earn", earn);
        values.put("paid", 0);
        resolver.update(ContentDescriptor.Videos.URI, values, "video_id = " + mVideoId, null);
        Log.d("PayForVideo Response", new Gson().toJson(response));

        return response;
    }
}
