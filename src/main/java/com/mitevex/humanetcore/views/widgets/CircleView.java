/*
 * A square frame that stacks optional layers chosen by XML attributes: a video surface or texture
 * view, a preview image, an overlay view, a centred progress bar and a hidden play button. On
 * layout it fills the overlay with a bitmap that BackgroundCutter builds from this view's own
 * background, or its parent's, at the view's position and size. It redraws only when the packed
 * position and size change, or after refresh clears them. Media playback goes through a
 * FlowMediaFacade that is built on first use from the layer fields and is closed on detach or by
 * disableVideoPlayback.
 */
package com.mitevex.humanetcore.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.utils.BackgroundCutter;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.utils.FlowMediaFacade;
import com.mitevex.humanetcore.views.utils.UiUtil;

public class CircleView extends FrameLayout {
    protected VideoSurfaceView mSurface;
    protected TextureView mTextureView;
    protected ImageView mPreviewImage;
    protected ImageButton mPlayButton;
    protected YellowProgressBar mProgressBar;
    protected View mOverlayView;

    /**
     * Set only by the attribute constructors, so a view made with the one-argument constructor
     * never gets an overlay bitmap.
     */
    private boolean mBackgroundRequired;
    private int mOverlayPadding;

    /**
     * Packed x, y and size from the last overlay draw; 0 forces the next layout to redraw.
     */
    private long mLastSizeValues;

    public CircleView(Context context) {
        super(context);

        mOverlayView = new View(context);

        addView(mOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBackgroundRequired = true;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);

        // The surface and texture views are both inserted at index 0, so the texture view, added
        // second, ends up beneath the surface view.
        if (a.getBoolean(R.styleable.CircleView_surface, false)) {
            addSurfaceView(this);
        }

        if (a.getBoolean(R.styleable.CircleView_texture, false)) {
            addTextureView(this);
        }

        if (a.getBoolean(R.styleable.CircleView_preview, false)) {
            addImageView(this);
        }

        mOverlayPadding = a.getDimensionPixelSize(R.styleable.CircleView_overlayPadding, 0);

        // The overlay is added after the media layers so it covers them, and the progress bar and
        // play button are added after it so they stay on top.
        mOverlayView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // addViewInLayout adds the child without asking for a new layout, which avoids a layout
        // request during construction.
        addViewInLayout(mOverlayView, -1, params);

        if (a.getBoolean(R.styleable.CircleView_progress, false)) {
            addProgressbar(this);
        }

        if (a.getBoolean(R.styleable.CircleView_playButton, false)) {
            addPlayButton(this);
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides use the smaller requested size, at least 1 pixel, so the view is always
        // square.
        int size = Math.max(Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)), 1);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int size = Math.min(r - l, b - t);

        // Layouts under 10 pixels skip the overlay.
        if(size < 10) {
            return;
        }

        if (size > 0) {
            Drawable background = getBackground();
            int x = 0;
            int y = 0;

            if (background == null) {
                // Without its own background the view uses its parent's, and x and y give its
                // place in the parent so the cut matches what lies behind it.
                background = ((View) getParent()).getBackground();
                x = (int) getX();
                y = (int) getY();
            }

            if (mBackgroundRequired && isRedrawRequired(x, y, size)) {
                if(background instanceof GradientDrawable) {
                    // The gradient case cuts by the parent's measured height and the vertical
                    // offset only; x is not passed.
                    Bitmap bitmap = BackgroundCutter.createCuttedBitmapFromGraddient(getContext(), ((View)getParent()).getMeasuredHeight(), size, size, y, mOverlayPadding);


                    UiUtil.setBackgroundDrawable(mOverlayView, bitmap);
                } else if(background instanceof ColorDrawable) {
                    Bitmap bitmap = BackgroundCutter.createCuttedBitmap(getContext(), background, size, size, x, y);

                    UiUtil.setBackgroundDrawable(mOverlayView, bitmap);
                } else if(background instanceof BitmapDrawable) {
                    View parent = (View) getParent();

                    // The parent's bitmap is first stretched to the parent's size so the crop
                    // offsets line up with what the parent shows.
                    Bitmap stretchBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) background).getBitmap(), parent.getWidth(), parent.getHeight(), false);
                    Bitmap bitmap = BackgroundCutter.createCuttedBitmap(getContext(), stretchBitmap, size, size, x, y);

                    UiUtil.setBackgroundDrawable(mOverlayView, bitmap);
                }
            }
        }
    }

    public void setImage(String url) {
        getFlowMediaFacade().setImage(url);
    }

    public void resizeSurfaceView(float width, float height) {
        UiUtil.resizedToFitParent(mSurface, this, width, height);
        requestLayout();
    }

    public void setPlayButtonClickListener(OnClickListener listener) {
        mPlayButton.setOnClickListener(listener);
    }

    public VideoSurfaceView getSurfaceView() {
        return mSurface;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public ImageButton getPlayButton() {
        return mPlayButton;
    }

    public YellowProgressBar getProgressBar() {
        return mProgressBar;
    }

    public FlowMediaFacade getFlowMediaFacade() {
        // Built once from the layer fields at the first call, so layers added later through the
        // static methods are not passed to it.
        if(mFlowMediaFacade == null) {
            mFlowMediaFacade = new FlowMediaFacade(mSurface, mPreviewImage, mProgressBar, mPlayButton);
        }

        return mFlowMediaFacade;
    }

    private FlowMediaFacade mFlowMediaFacade;

    public ImageView getPreviewView() {
        return mPreviewImage;
    }

    public void disableVideoPlayback() {
        if(mFlowMediaFacade != null) {
            mFlowMediaFacade.closeMediaPlayer();
        }

        if(mPlayButton != null) {
            mPlayButton.setVisibility(View.GONE);
        }

        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mFlowMediaFacade != null) {
            mFlowMediaFacade.closeMediaPlayer();
        }
    }

    public void refresh() {
        // Since layout returns early below size 10, a packed value is never 0, so this always
        // forces the next layout to redraw the overlay.
        mLastSizeValues = 0;
        requestLayout();
    }

    public View getOverlayView() {
        return mOverlayView;
    }

    public void insertView(View view) {
        // Inserting at the overlay's index places the new view just below the overlay and above
        // the layers already beneath it.
        addViewInLayout(view, mOverlayView != null ? indexOfChild(mOverlayView) : -1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isRedrawRequired(int xPos, int yPos, int size) {
        boolean result;

        // Position and size packed into one value to detect changes, 21 bits each
        long values = (xPos & 0x1FFFFFL) | (yPos & 0x1FFFFFL) << 21 | (long) size << 42;

        // Stores the new value on every call, so a second call with the same position and size
        // returns false.
        result = mLastSizeValues != values;
        mLastSizeValues = values;

        return result;
    }

    public static void addSurfaceView(CircleView view) {
        view.mSurface = new VideoSurfaceView(view.getContext());
        view.mSurface.setId(R.id.video_displaying_surface_view);

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.addViewInLayout(view.mSurface, 0, mediaParams);
    }

    public static void addTextureView(CircleView view) {
        view.mTextureView = new VideoTextureView(view.getContext());
        view.mTextureView.setId(R.id.video_displaying_surface_view);

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.addViewInLayout(view.mTextureView, 0, mediaParams);
    }

    public static void addImageView(CircleView view) {
        view.mPreviewImage = new ImageView(view.getContext());

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 1 puts the preview above a surface view at index 0; without one it goes to the
        // bottom.
        view.addViewInLayout(view.mPreviewImage, view.mSurface == null ? 0 : 1, mediaParams);
    }

    public static void addProgressbar(CircleView view) {
        view.mProgressBar = new YellowProgressBar(view.getContext());

        // The progress bar is a 70 dp square centred over the other layers.
        int progressWidth = (int) ConverterUtil.dpToPix(view.getContext(), 70);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(progressWidth, progressWidth);
        progressParams.gravity = Gravity.CENTER;

        view.addViewInLayout(view.mProgressBar, -1, progressParams);
    }

    public static void addPlayButton(CircleView view) {
        FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playBtnParams.gravity = Gravity.CENTER;

        view.mPlayButton = new ImageButton(view.getContext());
        view.mPlayButton.setId(R.id.play_button);
        view.mPlayButton.setOnClickListener(null);
        // Starts hidden with no click handler; setPlayButtonClickListener attaches one later.
        view.mPlayButton.setVisibility(View.GONE);

        view.mPlayButton.setBackgroundResource(R.drawable.start_button);

        view.addViewInLayout(view.mPlayButton, -1, playBtnParams);
    }
}
