/*
 * Offers a choice of how to share a video link and hands the chosen link to the system share
 * chooser. Builder fills an arguments bundle, and onCreateView reads it into fields and wires the
 * radio group and buttons. The next button passes the checked radio id to share(), which picks the
 * link, opens the chooser and reports the share to the server through the host activity's spice
 * manager. The close button is hidden unless the dialog was built closeable, and it becomes
 * visible after a share attempt with a selection.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.gif.GifPreloadRequest;
import com.mitevex.humanetcore.api.requests.video.ShareVideoRequest;
import com.mitevex.humanetcore.interfaces.SpiceContext;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = ShareDialog.class.getSimpleName();
    public static final int TYPE_SHOT = 2;
    public static final int TYPE_EMOTICON = 3;
    public static final int TYPE_GRIMACE = 4;

    private int mVideoId;
    private int mShareType;
    private boolean mCanBeClosed;

    private String mLink;
    private String mGifLink;

    /**
     * Id of the checked radio button, or 0 until the user picks one; share() matches it against
     * rb_gif and rb_msg.
     */
    private int mSelectedShareType;

    View mCloseButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getView();
        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_No_Border)
                .setView(view)
                .setCancelable(false)
                .create();
        // Created but not shown: the fragment puts its view in and shows the dialog as it starts.
        dialog.create();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        Bundle arguments = getArguments();

        // Each key is optional; a missing key leaves the field at its default (0, false or null).
        if (arguments.containsKey("video_id"))
            mVideoId = arguments.getInt("video_id");

        if (arguments.containsKey("type"))
            mShareType = arguments.getInt("type");

        if (arguments.containsKey("closeable"))
            mCanBeClosed = getArguments().getBoolean("closeable");

        if (arguments.containsKey("link"))
            mLink = getArguments().getString("link");

        if (arguments.containsKey("gif_link"))
            mGifLink = getArguments().getString("gif_link");

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group_share);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedShareType = checkedId;
            }
        });

        // Both buttons route to onClick, which tells them apart by view id.
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        mCloseButton = view.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        if (isCanBeClosed())
            mCloseButton.setVisibility(View.VISIBLE);
        else
            mCloseButton.setVisibility(View.GONE);

        return view;
    }

    /**
     * Maps the share type to its localized subject line. The type must be one of the three TYPE_
     * constants, so a dialog built without setShareType (type 0) throws here when next is pressed.
     */
    private String getText() {
        switch (mShareType) {
            case TYPE_SHOT:
                return App.getInstance().getString(R.string.share_shot);
            case TYPE_EMOTICON:
                return App.getInstance().getString(R.string.share_emoticon);
            case TYPE_GRIMACE:
                return App.getInstance().getString(R.string.share_grimace);
        }

        throw new IllegalArgumentException("Unknown share type!");
    }

    private void share(int selectedItem) {
        String text = getText();

        // rb_gif sends the GIF link and rb_msg the plain link; any other id sends nothing.
        if (selectedItem == R.id.rb_gif) {
            sendLinkViaMessenger(mVideoId, text, mGifLink);
        } else if (selectedItem == R.id.rb_msg) {
            sendLinkViaMessenger(mVideoId, text, mLink);
        }

        // After a share attempt the user may close even a dialog that was built non-closeable.
        if (selectedItem != 0 && mCloseButton.getVisibility() != View.VISIBLE) {
            mCloseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            share(mSelectedShareType);
        } else if (id == R.id.btn_close) {
            dismiss();
        }
    }

    public boolean isCanBeClosed() {
        return mCanBeClosed;
    }

    private void sendFileViaMessenger(final int videoId, String text, String link) {
        // Downloads the GIF first. The listener shares only the first returned path, wrapped as a
        // content URI through the app's FileProvider, whose authority is the package name plus
        // .fileprovider, with read permission granted to the receiving app.
        GifPreloadRequest gifRequest = new GifPreloadRequest(link);

        ((SpiceContext) getActivity()).getSpiceManager().execute(gifRequest, new SimpleRequestListener<String[]>() {
            @Override
            public void onRequestSuccess(String[] paths) {
                super.onRequestSuccess(paths);
                String path = paths[0];
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getPackageName() + ".fileprovider",
                        file);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("image/gif");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(sendIntent, App.getInstance().getString(R.string.share_via_messenger)));
            }
        });
    }

    /**
     * Sends the subject text and link as plain text through a chooser, then records the share with
     * a request whose result is ignored. The host activity must implement SpiceContext.
     */
    private void sendLinkViaMessenger(final int videoId, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, text);
        intent.putExtra(Intent.EXTRA_TEXT, link);

        getActivity().startActivity(Intent.createChooser(intent, App.getInstance().getString(R.string.share_via_messenger)));

        ((SpiceContext) getActivity()).getSpiceManager()
                .execute(new ShareVideoRequest(videoId, false, "messenger"), new SimpleRequestListener());
    }

    private File getTempFile(Context c, String uri) {
        // The URI's last path segment becomes the temp file prefix in the cache dir.
        // File.createTempFile rejects prefixes shorter than three characters with
        // IllegalArgumentException, and an IOException leaves the result null.
        String path = Uri.parse(uri).getLastPathSegment();
        File file = null;
        try {
            file = File.createTempFile(
                    path,
                    null,
                    c.getCacheDir()
            );
        } catch (IOException e) {
        }

        return file;
    }

    /**
     * Collects optional arguments in one bundle; build() sets that bundle as the new dialog's
     * arguments, which onCreateView reads back under the same keys.
     */
    public static class Builder {
        Bundle mArgs = new Bundle();

        public ShareDialog build() {
            ShareDialog dialog = new ShareDialog();
            dialog.setArguments(mArgs);

            return dialog;
        }

        public Builder setLink(String link) {
            mArgs.putString("link", link);

            return this;
        }

        public Builder setGifLink(String gifLink) {
            mArgs.putString("gif_link", gifLink);

            return this;
        }

        public Builder setVideoId(int videoId) {
            mArgs.putInt("video_id", videoId);

            return this;
        }

        public Builder setShareType(@ShareType int shareType) {
            mArgs.putInt("type", shareType);

            return this;
        }

        public Builder setCanBeClosed(boolean canBeClosed) {
            mArgs.putBoolean("closeable", canBeClosed);

            return this;
        }
    }

    public static String getGifUrl(int shotId) {
        return "http://shots.example/gif/shot" + shotId + ".gif";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {

    }
}
