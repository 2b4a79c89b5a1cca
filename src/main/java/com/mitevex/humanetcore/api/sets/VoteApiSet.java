/*
 * Retrofit 1 interface for the vote.* endpoints. Every call blocks until the POST to
 * "/{appName}/vote.<action>" with the ArgsMap body is answered and parsed.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.vote.AddVoteResponse;
import com.mitevex.humanetcore.api.response.vote.VoteListsResponse;
import com.mitevex.humanetcore.api.response.vote.VoteResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface VoteApiSet {
    @POST("/{appName}/vote.get")
    VoteResponse getVote(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/vote.vote")
    BaseResponse sendVote(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/vote.getList")
    VoteListsResponse getVoteList(@Path("appName") String appName, @Body ArgsMap args);

    /**
     * Shares VoteListsResponse with getVoteList, so one reply type covers both vote.getList and
     * vote.my.
     */
    @POST("/{appName}/vote.my")
    VoteListsResponse getMyVoteList(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/vote.add")
    AddVoteResponse addVote(@Path("appName") String appName, @Body ArgsMap args);
}
