/*
 * Builds the intents that open the input screen and, on creation, reads their "action" extra to
 * choose which fragment fills the shared container layout. The activity class to start comes from
 * NavigationManager. A feedback intent carries an id and a type, a poll intent carries only its
 * action, and any other action leaves the container empty.
 */
package com.mitevex.humanetcore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.fragments.info.FeedbackChatFragment;
import com.mitevex.humanetcore.fragments.info.NewFeedbackFragment;
import com.mitevex.humanetcore.fragments.vote.NewVoteFragment;
import com.mitevex.humanetcore.utils.ToolbarHelper;
import com.mitevex.humanetcore.views.utils.UiUtil;

public abstract class InputActivity extends BaseActivity {

    public static Intent newFeedbackIntent(Context context, int interlocutorId, int feedbackType) {
        Intent intent = new Intent(context, NavigationManager.getInputActivityClass());
        intent.putExtra("action", Constants.ACTION.NEW_FEED_BACK);
        // The id goes under "feedback_id", which onCreate reads back; passing -1 here opens the
        // new-feedback form instead of an existing chat.
        intent.putExtra("feedback_id", interlocutorId);
        intent.putExtra("type", feedbackType);
        return intent;
    }

    public static Intent newPollIntent(Context context) {
        Intent intent = new Intent(context, NavigationManager.getInputActivityClass());
        intent.putExtra("action", Constants.ACTION.NEW_POLL);
        return intent;
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the pause so it is not left open over whatever screen
        // comes next.
        UiUtil.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        toolbar = ToolbarHelper.createToolbar(this);

        // A missing action reads as 0 and, unless it matches a case, falls to the default branch
        // with no fragment started.
        int action = getIntent().getIntExtra("action", 0);

        switch (action) {
            case Constants.ACTION.NEW_FEED_BACK:
                // -1 is both the default for a missing extra and the marker for a new thread, so
                // an intent without an id also opens the new-feedback form.
                int interlocutorId = getIntent().getIntExtra("feedback_id", -1);
                int interlocutorType = getIntent().getIntExtra("type", 0);
                // no id yet means a new feedback thread
                if (interlocutorId == -1)
                    startFragment(NewFeedbackFragment.newInstance(interlocutorId, interlocutorType), false);
                else
                    startFragment(FeedbackChatFragment.newInstance(interlocutorId, interlocutorType), false);
                break;
            case Constants.ACTION.NEW_POLL:
                // A poll needs no extras, so the vote form is created directly rather than through
                // a factory method.
                startFragment(new NewVoteFragment(), false);
                break;
            default:
                break;
        }
    }
}
