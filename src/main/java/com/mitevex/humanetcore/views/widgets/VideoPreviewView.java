/*
 * Builds a non-clickable frame that stacks three centered children in drawing order: a circular
 * preview image with a 3-unit yellow border filling the frame, a progress indicator, and a play
 * button on top. show clears the previous image, makes the play button visible and hands the image
 * path to the Universal Image Loader singleton with a listener built around the progress bar. hide
 * clears the image and sets both the bar and the button to GONE. show never sets the progress
 * bar's visibility itself.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.events.ProgressedImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPreviewView extends FrameLayout {
    private CircleImageView mPreviewImage;
    private YellowProgressBar mProgressBar;
    private ImageButton mPlayButton;

    public VideoPreviewView(Context context) {
        super(context);
        init();
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(false);

        mPreviewImage = new CircleImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mPreviewImage.setBorderSize(3);
        mPreviewImage.setBorderColor(Color.YELLOW);
        // Fixed resource ids let other code find the image and the button by id.
        mPreviewImage.setId(R.id.preview_image);
        addView(mPreviewImage, lp);

        mProgressBar = new YellowProgressBar(getContext());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mProgressBar, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mPlayButton = new ImageButton(getContext());
        // Turning off clicks on the button keeps it from handling taps itself.
        mPlayButton.setClickable(false);
        mPlayButton.setBackgroundResource(R.drawable.start_button);
        mPlayButton.setId(R.id.play_button);
        addView(mPlayButton, lp);
    }

    public void hide() {
        // Clearing the drawable keeps the old preview from reappearing on the next show.
        mPreviewImage.setImageDrawable(null);
        mProgressBar.setVisibility(GONE);
        mPlayButton.setVisibility(GONE);
    }

    public void show(String imageFile) {
        // Cleared first so the previous picture is not shown while the new one loads.
        mPreviewImage.setImageDrawable(null);
        mPlayButton.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(imageFile, mPreviewImage,
                new ProgressedImageLoadingListener(mProgressBar));
    }
}
