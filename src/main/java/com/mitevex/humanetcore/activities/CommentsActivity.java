package com.mitevex.humanetcore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseVideoManageActivity;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.fragments.CommentsFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.mitevex.humanetcore.utils.ToolbarHelper;

/**
 * Hosts the comments of one video. It manages videos like the main screen, because the video
 * header of the comments and the profiles opened from them call back into their activity.
 */
public abstract class CommentsActivity extends BaseVideoManageActivity implements OnViewProfileListener {

    /**
     * The concrete activity declared in the manifest is the app's subclass of this one.
     */
    public static void startNewInstance(Context context, Video video, Category category, VideoType videoType) {
        Intent intent = new Intent(context, com.valbetec.activities.CommentsActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("category", category);
        intent.putExtra("videoType", videoType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        toolbar = ToolbarHelper.createToolbar(this);
        setActionBarOfflineMode(NetworkUtil.isOfflineMode());

        // A restored activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            startFragment(CommentsFragment.newInstance((Video) intent.getSerializableExtra("video"),
                    (Category) intent.getSerializableExtra("category"),
                    (VideoType) intent.getSerializableExtra("videoType")), false);
        }
    }

    @Override
    public void onViewProfile(int userId) {
        openUserProfile(userId);
    }
}
