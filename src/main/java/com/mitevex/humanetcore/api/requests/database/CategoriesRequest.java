/*
 * Retrofit request that fetches the full category list for one video type and caches it through
 * the content provider. The constructor fixes the parameters. loadDataFromNetwork logs them
 * without the token, calls the service, then replaces the stored categories of that type with the
 * new ones and returns the array.
 */
package com.mitevex.humanetcore.api.requests.database;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.sets.FlowApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

public class CategoriesRequest extends RetrofitSpiceRequest<Category[], FlowApiSet> {
	
	public static final String VIDEO_TYPE_PARAM = "video_type";
	public static final String PARAMS = "params";
	public static final String USER_ID = "id_user";
	
	private ArgsMap mArgs = new ArgsMap(true);
	
	private VideoType mType;
	
	public CategoriesRequest(VideoType videoType){
		super(Category[].class, FlowApiSet.class);
		mType = videoType;
		mArgs.put(VIDEO_TYPE_PARAM, videoType.getRequestParam());
		if (videoType.getAdditionParam() != null) {
			mArgs.put(PARAMS, videoType.getAdditionParam());
		}
		// Only the three pet types send a user id with the request.
		if (videoType == VideoType.PET_MY || videoType == VideoType.PET_ALL || videoType == VideoType.PET_MY_CHOICE) {
			mArgs.put(USER_ID,videoType.getUserId());
		}
		mArgs.put("type", "full");
	}

	@Override
	public Category[] loadDataFromNetwork() throws Exception {
		// the log leaves out the user's auth token
		ArgsMap logged = (ArgsMap) mArgs.clone();
		// HashMap.clone gives a shallow copy of the same class, so the cast holds, and removing
		// the token here leaves mArgs unchanged for the real call.
		logged.remove("auth_token");
		Log.i("API: GetCategories", logged.toString());
		Category[] result = getService().getCategories(App.API_APP_NAME, mArgs).getCategories();
		
		String selection = "video_type = " + mType.getId();
		// Old rows of this type are deleted before any insert, so a null result leaves no
		// categories stored for the type.
		App.getInstance().getContentResolver().delete(ContentDescriptor.Categories.URI, selection, null);
		if (result != null) {
			ArrayList<ContentValues> values = new ArrayList<>();
			for (Category c : result) {
				ContentValues cv = c.toContentValues();
				// Each row is tagged with the type id so the selection above finds it on the next
				// refresh.
				cv.put("video_type", mType.getId());
				values.add(cv);
			}
			ContentValues[] valuesArray = new ContentValues[values.size()];
			values.toArray(valuesArray);
			App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.Categories.URI, valuesArray);
		}

		return result;
	}
}
