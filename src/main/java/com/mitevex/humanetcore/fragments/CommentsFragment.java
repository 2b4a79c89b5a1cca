/*
 * Shows one video as a fixed list header with its comments beneath it, and posts new comments.
 * Comments are requested in onCreate. Posting a comment uses the same response listener, so both
 * calls replace the whole list with the server's reply. The listener also updates the input hint,
 * the video's comment count and the header. It then scrolls to the last comment and writes the
 * count to the local Videos table. The fragment must be built through newInstance, and the host
 * activity must implement OnViewProfileListener.
 */
package com.mitevex.humanetcore.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.GetCommentsRequest;
import com.mitevex.humanetcore.api.requests.video.PostVideoCommentRequest;
import com.mitevex.humanetcore.api.response.video.CommentsResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Comment;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.IInputTextView;
import com.mitevex.humanetcore.views.adapters.CommentListAdapter;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.items.VideoItemView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * shows comments list and send comment
 */
public class CommentsFragment extends BaseTitledFragment implements View.OnClickListener {
    private Video mVideo;
    private Category mCategory;
    private VideoType mVideoType;
    private CommentListAdapter mAdapter;
    private ArrayList<Comment> mComments;
    private ListView mListView;
    private IInputTextView mCommentText;

    private OnViewProfileListener mOnViewProfileListener;

    private VideoItemView mVideoItemView;

    /**
     * Time the comments request started, used only to log the load time.
     */
    long start;

    public CommentsFragment() {
    }

    public static CommentsFragment newInstance(Video video, Category category, VideoType videoType) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("video", video);
        args.putSerializable("category", category);
        args.putSerializable("videoType", videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The video must be in the arguments, because getComments reads its id right away.
        if (args.containsKey("video")) {
            mVideo = (Video) args.getSerializable("video");
        }
        if (args.containsKey("category")) {
            mCategory = (Category) args.getSerializable("category");
        }
        if (args.containsKey("videoType")) {
            mVideoType = (VideoType) args.getSerializable("videoType");
        }
        // Starts with an empty list so the adapter has data before the first reply arrives.
        mComments = new ArrayList<>();
        // Started in onCreate, so the load runs once per fragment instance rather than on every
        // view recreation.
        getComments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        mAdapter = new CommentListAdapter(getActivity());
        mAdapter.setOnViewProfileListener(mOnViewProfileListener);
        mListView = (ListView) view.findViewById(R.id.comments_list);
        mVideoItemView = new VideoItemView(getActivity(), AppUser.getInstance().getUid(),
                mVideoType, mCategory);
        ((View) mVideoItemView.findViewById(R.id.stream_item_comment).getParent()).setVisibility(View.GONE);
        mVideoItemView.setData(mVideo, null);
        // The header is added as not selectable, so taps on it are not list selections.
        mListView.addHeaderView(mVideoItemView, null, false);
        mListView.setAdapter(mAdapter);
        mAdapter.setData(mComments);
        mCommentText = (IInputTextView) view.findViewById(R.id.new_message);

        // Until the reply arrives, the hint shows the count stored in the video.
        setHint(mVideo.getCommentsCount());

        view.findViewById(R.id.comments_send).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnViewProfileListener = (OnViewProfileListener) activity;
    }

    private void setHint(int commentCount) {
        String str;
        // Zero uses its own string. Other counts use the plural resource with the count as its
        // argument, so 3 picks the plural form for 3 and inserts "3".
        if (commentCount == 0) {
            str = getResources().getString(R.string.no_comment);
        } else {
            str = getResources().getQuantityString(R.plurals.stream_displaying_comment_text,
                    commentCount, commentCount);
        }
        mCommentText.setHint(str);
    }

    private void getComments() {
        getLoader().show();
        start = System.currentTimeMillis();
        getSpiceManager().execute(new GetCommentsRequest(mVideo.getVideoId()),
                new GetCommentsResponseListener());
    }

    private void hideKeyboard() {
        UiUtil.hideKeyboard(mCommentText.getEditView());
    }

    private void sendComment(String text) {
        getLoader().show();
        // The post reuses GetCommentsResponseListener, so its reply must be a CommentsResponse
        // carrying the full updated list.
        getSpiceManager().execute(new PostVideoCommentRequest(mVideo.getVideoId(), text),
                new GetCommentsResponseListener());
        hideKeyboard();
        // The field is cleared as soon as the post is sent, without waiting for the reply.
        mCommentText.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comments_send) {
            String text = mCommentText.getText().toString();
            // Only empty input is skipped. Text made of spaces is still sent.
            if (!text.isEmpty()) {
                sendComment(text);
            }

        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }

    private class GetCommentsResponseListener extends SimpleRequestListener<CommentsResponse> {

        @Override
        public void onRequestSuccess(CommentsResponse response) {
            // A new list is built on each reply, replacing the old comments rather than adding to
            // them.
            mComments = new ArrayList<>();
            Log.i(CommentsFragment.class.getName(), "loaded in:" + (System.currentTimeMillis() - start));
            if (response.getComments() != null) {
                Collections.addAll(mComments, response.getComments());
            }
            mAdapter.setData(mComments);
            setHint(mComments.size());
            mVideo.setCommentsCount(mComments.size());
            mVideoItemView.setData(mVideo, null);

            if (mComments != null) {
                // The header takes list position 0, so position size is the last comment. For
                // example, with 5 comments they sit at positions 1 to 5, and setSelection(5)
                // scrolls to the newest.
                mListView.setSelection(mComments.size());
            }
            // Stores the new count in the local Videos row of the video.
            saveCommentsCount(mComments.size());
            getLoader().dismiss();
        }
    }

    private void saveCommentsCount(int commentsCount) {
        ContentValues cv = new ContentValues(1);
        cv.put("comments_count", commentsCount);

        // Updates the comments_count column of the Videos row or rows whose video_id equals this
        // video's id.
        getActivity().getContentResolver().update(ContentDescriptor.Videos.URI, cv,
                "video_id = " + mVideo.getVideoId(),
                null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is left, because the input field may still hold
        // focus.
        UiUtil.hideKeyboard(getActivity());
    }
}
