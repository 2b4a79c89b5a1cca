/*
 * Shows a dialog without a title that offers actions for one video: share, complain, record an
 * answer or watch its responses. The constructor inflates the layout and then wires the radio
 * group. Checking any option runs its action and closes the dialog, so each dialog serves one
 * choice. The Context must match each action, since it is cast to BaseMainActivity, BaseActivity
 * or SpiceContext when an option is chosen.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.BaseMainActivity;
import com.mitevex.humanetcore.activities.CaptureActivity;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.ComplaintVideoRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.fragments.VideoListFragment;
import com.mitevex.humanetcore.interfaces.SpiceContext;
import com.mitevex.humanetcore.model.Video;

public class MoreDialog {

    private Video mVideo;

    private View mView;
    private Context mContext;
    private Dialog mDialog;
    /**
     * Id of the last checked option, -1 until one is checked.
     */
    private int mAction = -1;

    private Video mVideoParent;

    public MoreDialog(Context context, Video video, Video videoParent) {
        mContext = context;
        mVideo = video;
        // create() must run before setupView(), which looks up its buttons in the view that
        // create() inflates.
        mDialog = create();
        mVideoParent = videoParent;

        setupView();
    }

    public MoreDialog show() {
        mDialog.show();
        return this;
    }

    private Dialog create() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_more, null);
        dialog.setContentView(mView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        return dialog;
    }


    private void recordAnswer() {
        CaptureActivity.startNewInstance(mContext, mVideo);
    }

    /**
     * Opens a VideoListFragment filtered by this video's id as the reply id, and closes the dialog
     * itself.
     */
    private void watchResponses() {
        ((BaseMainActivity) mContext).startFragment(new VideoListFragment.Builder(null).setReplyId(mVideo.getVideoId()).build(), true);
        dismiss();
    }

    private void setupView() {
        RadioButton watchResponses = (RadioButton) mView.findViewById(R.id.rb_watch_responses);
        // The watch-responses option is hidden when the video has no replies; otherwise its label
        // includes the reply count.
        if (mVideo.getReplays() > 0) {
            watchResponses.setVisibility(View.VISIBLE);
            watchResponses.setText(App.getInstance().getString(R.string.record_answer_watch, mVideo.getReplays()));
        } else {
            watchResponses.setVisibility(View.GONE);
        }

        RadioGroup group = ((RadioGroup) mView.findViewById(R.id.group_share));

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                mAction = checkedId;

                if (mAction == R.id.rb_share) {
                    // Share opens a closable ShareDialog for this video's short link, GIF link and
                    // id through the activity's fragment manager, then closes this dialog.
                    ShareDialog.Builder builder = new ShareDialog.Builder();
                    builder.setShareType(ShareDialog.TYPE_SHOT).setLink(mVideo.getShortUrl()).setGifLink(ShareDialog.getGifUrl(mVideo.getVideoId()))
                            .setVideoId(mVideo.getVideoId()).setCanBeClosed(true).build()
                            .show(((BaseActivity) mContext).getSupportFragmentManager(), "ShareDialog");
                    MoreDialog.this.dismiss();
                } else if (mAction == R.id.rb_complaint) {
                    ((SpiceContext) mContext).getSpiceManager().execute(new ComplaintVideoRequest(mVideo.getVideoId()), new SimpleRequestListener<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse baseResponse) {
                            super.onRequestSuccess(baseResponse);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.complaint_send),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The dialog closes as soon as the complaint request is started, without
                    // waiting for it; the success toast uses mContext, so it appears after the
                    // dialog is gone.
                    MoreDialog.this.dismiss();
                } else if (mAction == R.id.rb_answer) {
                    MoreDialog.this.recordAnswer();
                    MoreDialog.this.dismiss();
                } else if (mAction == R.id.rb_watch_responses) {
                    MoreDialog.this.watchResponses();
                } else {
                    // Any other option only closes the dialog.
                    MoreDialog.this.dismiss();
                }
            }
        });
    }

    private void dismiss() {
        mDialog.dismiss();
    }
}
