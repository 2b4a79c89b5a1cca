/*
 * Fetches the votes of one list type and upserts each one into the local votes table. The string
 * type is sent to the server, while the int type id is stored on each row. Writes go straight to
 * the database through DBHelper, not through the provider, so this class sends the change
 * notification itself, and only when a row was written.
 */
package com.mitevex.humanetcore.api.requests.vote;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.vote.VoteListsResponse;
import com.mitevex.humanetcore.api.sets.VoteApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.db.DBHelper;
import com.mitevex.humanetcore.model.vote.Vote;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetVotesListRequest extends RetrofitSpiceRequest<VoteListsResponse,VoteApiSet> {

    /**
     * The list type name sent to the server.
     */
    private String mType;
    /**
     * The number stored in each fetched row's type column.
     */
    private int mTypeId;

    public GetVotesListRequest(String type, int typeId){
        super(VoteListsResponse.class, VoteApiSet.class);
        mType = type;
        mTypeId = typeId;
    }

    @Override
    public VoteListsResponse loadDataFromNetwork() throws Exception {
        ArgsMap requestMap = buildRequestArgs(mType);
        Log.i("API: GetVotesList", requestMap.toString());
        VoteListsResponse response = getService().getVoteList(App.API_APP_NAME,requestMap);
        // This becomes true once any insert returns a row id above 0, since insertWithOnConflict
        // returns -1 on error.
        boolean isResultsFromServer = false;

        Vote[] votes = response.getVotes();
        if (votes != null){
            for(Vote v : votes){
                ContentValues cv = v.toContentValues();
                cv.put("type", mTypeId);
                // CONFLICT_REPLACE replaces the whole existing row with the same key, so any
                // column not in cv, such as IS_MY_INITIATED, falls back to its default.
                isResultsFromServer |= DBHelper.getInstance().getReadableDatabase().insertWithOnConflict("votes",null,cv,SQLiteDatabase.CONFLICT_REPLACE)>0;
            }
            // Observers of Votes.URI learn of these direct writes only through this call.
            if(isResultsFromServer) App.getInstance().getContentResolver().notifyChange(ContentDescriptor.Votes.URI,null);
        }

        return response;
    }

    public static ArgsMap buildRequestArgs(String type) {
        ArgsMap args = new ArgsMap(true);
        args.put("type", type);
        return args;
    }
}
