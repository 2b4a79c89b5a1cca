/*
 * Opens the screen a push notification points to, using the "type" and "object_id" extras of its
 * intent. The numeric type is mapped through NotificationType.fromInt and dispatched in
 * startNeededScreen. Profile and capture types start their activities directly; comments, answers
 * and votes first run a request through the spice manager and then open the item whose id matches
 * mObjectId. showGame only logs here and is protected, so a subclass can replace it.
 */
package com.mitevex.humanetcore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.GetFlowRequest;
import com.mitevex.humanetcore.api.requests.vote.GetVotesListRequest;
import com.mitevex.humanetcore.api.response.video.FlowResponse;
import com.mitevex.humanetcore.api.response.vote.VoteListsResponse;
import com.mitevex.humanetcore.fragments.vote.VoteFragment;
import com.mitevex.humanetcore.fragments.vote.VoteTabFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.NotificationType;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.model.vote.Vote;

public class PushActivity extends BaseActivity {

    public static final String TYPE = "type";
    public static final String OBJECT_ID = "object_id";

    /**
     * Stays 0 when the intent has no "object_id"; the response callbacks and showGame all compare
     * against or log it.
     */
    protected int mObjectId;
    private int mType;

    private final String TAG = "PushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_base_fragment_container);

        if (getIntent().getExtras().containsKey(TYPE))
            mType = getIntent().getExtras().getInt(TYPE);
        if (getIntent().getExtras().containsKey(OBJECT_ID))
            mObjectId = getIntent().getExtras().getInt(OBJECT_ID);

        // mType stays 0 when the intent has no "type" extra, and that number is mapped like any
        // other.
        startNeededScreen(NotificationType.fromInt(mType));
    }

    private void startNeededScreen(NotificationType type) {
        Log.i(TAG, "startNeededScreen");

        if (type == null) {
            // a number no type has: shown as for types without a handler
            Toast.makeText(this, TAG, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case NOT_FILLED_INFO:
                showProfile();
                break;
            case NEW_COMMENT:
                showComments();
                break;
            case NEW_VIDEO_ANSWER:
                showVideoAnswers();
                break;
            case ADD_YOUR_VIDEO:
                showCaptureActivity();
                break;
            case NEW_VOTE:
                showVote();
                break;
            case NEW_CONTENT:
                showGame();
                break;
            default:
                // Enum values without a case of their own show the tag as a short toast.
                Toast.makeText(this, TAG, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProfile() {
        startActivity(new Intent(this, NavigationManager.getEditProfileActivityClass()));
    }

    private void showComments() {
        GetFlowRequest request = new GetFlowRequest();
        // Loads the current user's flow; comments open for the video the push is about.
        request.setUserId(AppUser.getInstance().getUid());

        getSpiceManager().execute(request, new SimpleRequestListener<FlowResponse>() {
            @Override
            public void onRequestSuccess(FlowResponse response) {
                if (response.getFlow() != null) {
                    for (Video video : response.getFlow()) {
                        // Only the first video with a matching id opens comments; if none matches,
                        // nothing is shown.
                        if (video.getVideoId() != mObjectId) {
                            continue;
                        }
                        // The Category is built from the video's category id alone, and the video
                        // type is looked up from its numeric type.
                        CommentsActivity.startNewInstance(PushActivity.this, video, new Category(video.getCategoryId()), VideoType.getById(video.getType()));
                        break;
                    }
                }
            }
        });
    }

    private void showVideoAnswers() {
        GetFlowRequest request = new GetFlowRequest();
        // The object id is used as the reply id, and the first video of the returned answers opens
        // with the same extras as PlayFlowActivity's single-video start.
        request.setReplyId(mObjectId);

        getSpiceManager().execute(request, new SimpleRequestListener<FlowResponse>() {
            @Override
            public void onRequestSuccess(FlowResponse response) {
                if (response.getFlow() != null && !response.getFlow().isEmpty()) {
                    Intent intent = new Intent(PushActivity.this, NavigationManager.getPlayFlowActivityClass());
                    intent.putExtra("videoList", response.getFlow().get(0));
                    intent.putExtra("action", Constants.ACTION.PLAY_FLOW_SINGLE_VIDEO);
                    startActivity(intent);
                }
            }
        });
    }

    private void showVote() {
        // Only the "now" vote list is loaded, with its type id taken from VoteTabFragment, so a
        // vote outside that list opens nothing.
        GetVotesListRequest request = new GetVotesListRequest("now", VoteTabFragment.getVoteTypeId("now"));

        getSpiceManager().execute(request, new SimpleRequestListener<VoteListsResponse>() {
            @Override
            public void onRequestSuccess(VoteListsResponse response) {
                if (response.getVotes() != null) {
                    for (Vote vote : response.getVotes()) {
                        // There is no break, so a vote id appearing twice in the list starts the
                        // fragment once for each match.
                        if (vote.getId() == mObjectId) {
                            VoteFragment fragment = VoteFragment.newInstance(vote, false);
                            startFragment(fragment, false);
                        }
                    }
                }
            }
        });

    }

    private void showCaptureActivity() {
        startActivity(new Intent(this, NavigationManager.getCaptureActivityClass()));
    }

    /**
     * NEW_CONTENT pushes reach this method, which here only writes the object id to the log.
     */
    protected void showGame() {
        Log.i("GAME:", "Parent show game, id: " + mObjectId);
    }
}
