/*
 * Shows one video as a list row: thumbnail, author name, location, views, comment count, like
 * icon, and either a creation time or crowd-funding progress, plus a buy price for types that are
 * for sale. The constructor reads the VideoType and either wires the buy controls or hides them,
 * and setData then binds a Video and its parent. onClick routes each tap by view id, either to an
 * optional chooser listener or to the host Context cast to a listener interface. Two static
 * delegators, set for the whole process through init, change how likes are drawn. like() and buy()
 * change the bound Video object in place.
 */
package com.mitevex.humanetcore.views.widgets.items;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.OnUpdateVideoListener;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.views.widgets.BubbleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The only constructor takes extra arguments, so the view is built in code and never inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
public class VideoItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * The coin amount of one contribution to a CROWD_ASK or CROWD_PET_ASK; for those types
     * getBuyCost returns this instead of the video's cost.
     */
    private static final int CROWD_SINGLE_AMOUNT = 10;

    /**
     * Static, so one init call affects every row; this one is only null-checked, and a non-null
     * value turns on the like-count tiers in setMark.
     */
    private static BastogramVideoItemDelegator sBastogramVideoItemDelegator;
    /**
     * When non-null, it draws the like emoticon in setData and like, and it receives clicks on any
     * view id that onClick does not match.
     */
    private static ClickclapVideoItemDelegator sClickclapVideoItemDelegator;

    private ImageView mPreviewImage;
    private TextView mUserNameTextView;
    private TextView mLocalityTextView;
    private TextView mTagsTextView;
    private TextView mWatchesTextView;
    private BubbleView mCommentsButton;
    /**
     * Set only when the inflated likes view is an ImageButton; setMark changes its image.
     */
    private ImageButton mLikesButton;
    private TextView mCreatedTextView;
    private Video mData;
    private int mCurrentEarned;
    private OnVideoChooseListener mOnVideoChooseListener;
    /**
     * Not read here; it is handed back unchanged through OnMoreListener.onMore.
     */
    private Video mVideoParent;
    private VideoType mVideoType;
    private Category mCategory;
    private TextView mBuyPriceView;
    private ImageView mBuyPriceButtonView;

    /**
     * setData and like read the delegator on each call, so it must be set before rows are bound to
     * take effect.
     */
    public static void init(ClickclapVideoItemDelegator clickclapVideoItemDelegator) {
        sClickclapVideoItemDelegator = clickclapVideoItemDelegator;
    }

    public static void init(BastogramVideoItemDelegator bastogramVideoItemDelegator) {
        sBastogramVideoItemDelegator = bastogramVideoItemDelegator;
    }

    /**
     * Like-count thresholds for the paw icon: under 100 green, 100 to 499 bronze, 500 to 999
     * silver, 1000 to 4999 gold, 5000 to 9999 ruby, 10000 or more brilliant.
     */
    private static final int BASTOGRAM_LIKE_BRONZE = 100;
    private static final int BASTOGRAM_LIKE_SILVER = 500;
    private static final int BASTOGRAM_LIKE_GOLD = 1000;
    private static final int BASTOGRAM_LIKE_RUBY = 5000;
    private static final int BASTOGRAM_LIKE_BRILLIANT = 10000;

    /**
     * currentUserId is not stored; isBuyButtonAvailable reads the current user from AppUser
     * instead.
     */
    public VideoItemView(Context context, int currentUserId, VideoType videoType, Category category) {
        super(context);
        inflate(context, R.layout.item_video_list, this);

        mVideoType = videoType;
        mCategory = category;

        mPreviewImage = (ImageView) findViewById(R.id.preview_image);
        findViewById(R.id.play_button).setOnClickListener(this);
        mTagsTextView = (TextView) findViewById(R.id.stream_item_tags);
        mUserNameTextView = (TextView) findViewById(R.id.stream_item_user_name);
        mUserNameTextView.setOnClickListener(this);
        mLocalityTextView = (TextView) findViewById(R.id.stream_item_locality);
        mWatchesTextView = (TextView) findViewById(R.id.stream_item_watches);
        mCommentsButton = (BubbleView) findViewById(R.id.stream_item_comment);
        mCommentsButton.setOnClickListener(this);
        View likeButton = findViewById(R.id.stream_item_likes);
        likeButton.setOnClickListener(this);
        // The click listener is attached whatever the view's type, but the icon can only be
        // swapped through an ImageButton.
        if (likeButton instanceof ImageButton) {
            mLikesButton = (ImageButton) likeButton;
        }
        mCreatedTextView = (TextView) findViewById(R.id.stream_item_created);
        findViewById(R.id.stream_item_more).setOnClickListener(this);
        // For types not for sale the buy fields stay null and the container is INVISIBLE, so it
        // keeps its layout space; later code checks isForSale again before touching those fields.
        if (mVideoType != null && mVideoType.isForSale()) {
            mBuyPriceView = (TextView) findViewById(R.id.buy_price);
            mBuyPriceButtonView = (ImageView) findViewById(R.id.buy_btn);
            mBuyPriceButtonView.setOnClickListener(this);
            mBuyPriceView.setOnClickListener(this);
        } else {
            findViewById(R.id.buy_container).setVisibility(INVISIBLE);
        }
    }

    public void setData(Video item, Video videoParent) {
        mData = item;
        mVideoParent = videoParent;

        // Clearing the old drawable stops a reused row from showing the previous video's thumbnail
        // while ImageLoader loads the new one.
        mPreviewImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(item.getThumbUrl(), mPreviewImage);
        String username = mData.getAuthorName();
        if (username != null) {
            // Each space becomes a line break, so "first last" is shown as "first\nlast"; a null
            // name leaves the previous text in place.
            username = username.replace(" ", "\n");
            mUserNameTextView.setText(username);
        }
        mWatchesTextView.setText(String.valueOf(mData.getViews()));
        // When the Clickclap delegator is set, the icon is drawn by displayEmoticon at the end of
        // this method instead.
        if (sClickclapVideoItemDelegator == null) {
            setMark(mData.getMyMark(), mData.getLikes());
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            mTagsTextView.setText(item.getTitle());
            mTagsTextView.setVisibility(VISIBLE);
        } else {
            mTagsTextView.setVisibility(GONE);
        }

        // createdAt is in seconds; the long cast applies before the multiply, so 1,700,000,000 ×
        // 1000 does not overflow int.
        long dateTime = (long) item.getCreatedAt() * 1000;
        Calendar calendarCreatedAt = Calendar.getInstance();
        calendarCreatedAt.setTimeInMillis(dateTime);

        // Crowd types show progress instead of a date: earn 30 and cost 100 give "30/<b>100</b>"
        // followed by the lowercased coin code, with the cost in bold.
        if (mVideoType != null && (mVideoType.equals(VideoType.CROWD_ASK) || mVideoType.equals(VideoType.CROWD_PET_ASK))) {
            String text = String.format(Locale.getDefault(), "%d/<b>%d</b> %s",
                    item.getEarn(),
                    item.getCost(),
                    App.COINS_CODE.toLowerCase(Locale.getDefault()));
            mCreatedTextView.setText(Html.fromHtml(text));
        } else {
            String timePattern;
            Calendar today = Calendar.getInstance();
            // A date is shown only when the item falls on a day other than today and lies in the
            // past. Anything else, including future timestamps, is shown as a time.
            if ((calendarCreatedAt.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                    || calendarCreatedAt.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))
                    && (dateTime < System.currentTimeMillis())) {
                // For example, a past date shows as "05.03.24", and today's timestamp shows as
                // "14:07".
                timePattern = "dd.MM.yy";
            } else {
                timePattern = "HH:mm";
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
            mCreatedTextView.setText(dateFormat.format(calendarCreatedAt.getTime()));
        }

        mCreatedTextView.setVisibility(VISIBLE);
        mCommentsButton.setCount(mData.getCommentsCount());
        setLocation(item.getCountry(), item.getCity());

        // The enabled state and price are worked out again on every bind, because the same row can
        // be reused for a video with another author, availability or funding.
        if (mVideoType != null && mVideoType.isForSale()) {
            boolean isEnabled = isBuyButtonAvailable();
            mBuyPriceButtonView.setEnabled(isEnabled);
            mBuyPriceView.setEnabled(isEnabled);
            mBuyPriceView.setText(String.valueOf(getBuyCost()));
        }

        if (sClickclapVideoItemDelegator != null) {
            sClickclapVideoItemDelegator.displayEmoticon(this, mVideoType, mCategory, mData);
        }
    }

    private void updateCrowdStatus(Video item) {
        // Adds one contribution of 10 to a crowd ask's running total. This changes the shared
        // Video object itself.
        item.setEarn(item.getEarn() + getBuyCost());
        mCurrentEarned = item.getEarn();
        // Uses the same format as setData, so the progress text looks the same after a
        // contribution as after a fresh bind.
        String text = String.format(Locale.getDefault(), "%d/<b>%d</b> %s",
                item.getEarn(),
                item.getCost(),
                App.COINS_CODE.toLowerCase(Locale.getDefault()));
        mCreatedTextView.setText(Html.fromHtml(text));
    }

    /**
     * Returns false for the current user's own video, for an unavailable video, or for a crowd ask
     * already funded; for example, earn 100 and cost 100 gives false.
     */
    private boolean isBuyButtonAvailable() {
        boolean availabilityFlag = mData.isAvailable();
        if (availabilityFlag) {
            // Убираем возможность покупки, если собранная сумма достигла цены
            if (mVideoType != null && (mVideoType.equals(VideoType.CROWD_ASK) || mVideoType.equals(VideoType.CROWD_PET_ASK))) {
                if (mData.getEarn() >= mData.getCost()) {
                    availabilityFlag = false;
                }
            }
        }
        return mData.getAuthorId() != AppUser.getInstance().get().getId() && availabilityFlag;
    }

    /**
     * Used for the price label, the balance check in buy, and the crowd increment, so all three
     * agree on 10 for crowd types.
     */
    private int getBuyCost() {
        if (mVideoType != null && (mVideoType.equals(VideoType.CROWD_ASK) || mVideoType.equals(VideoType.CROWD_PET_ASK))) {
            return CROWD_SINGLE_AMOUNT;
        }
        return mData.getCost();
    }

    /**
     * Joins country and city with a newline when both are present and otherwise shows whichever
     * one exists; when both are empty the text becomes "", which clears the previous row's text.
     */
    private void setLocation(String country, String city) {
        String location = "";
        if (!TextUtils.isEmpty(country)) {
            location += country;
        }
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city)) {
            location += "\n";
        }
        if (!TextUtils.isEmpty(city)) {
            location += city;
        }
        mLocalityTextView.setText(location);
    }

    /**
     * Passes 0 likes, so in Bastogram mode a positive mark always shows the green paw and a mark
     * of zero or less shows the light green paw.
     */
    private void setMark(int mark) {
        setMark(mark, 0);
    }

    private void setMark(int mark, int likes) {
        int emoticonResId;
        // Without the Bastogram delegator, only the sign of the mark matters: a positive mark
        // shows the filled icon, and zero or less shows the empty one.
        if (sBastogramVideoItemDelegator == null) {
            if (mark <= 0) {
                emoticonResId = R.drawable.like_empty;
            } else {
                emoticonResId = R.drawable.like_filled;
            }
        } else {
            if (mark <= 0) {
                emoticonResId = R.drawable.ic_pet_paw_green_light;
            } else if (likes < BASTOGRAM_LIKE_BRONZE) {
                emoticonResId = R.drawable.ic_pet_paw_green;
            } else if (likes < BASTOGRAM_LIKE_SILVER) {
                emoticonResId = R.drawable.ic_pet_paw_bronze;
            } else if (likes < BASTOGRAM_LIKE_GOLD) {
                emoticonResId = R.drawable.ic_pet_paw_silver;
            } else if (likes < BASTOGRAM_LIKE_RUBY) {
                emoticonResId = R.drawable.ic_pet_paw_gold;
            } else if (likes < BASTOGRAM_LIKE_BRILLIANT) {
                emoticonResId = R.drawable.ic_pet_paw_ruby;
            } else {
                emoticonResId = R.drawable.ic_pet_paw_brilliant;
            }
        }

        mLikesButton.setImageResource(emoticonResId);
    }

    @Override
    public void onClick(View v) {
        // Every branch except play, likes and buy casts the host Context to a listener interface,
        // so the Activity must implement that interface or a ClassCastException is thrown.
        int id = v.getId();
        if (id == R.id.play_button) {
            // A listener set through setOnVideoChooseListener takes precedence over the host
            // Context, and only for the play button.
            if (mOnVideoChooseListener != null) {
                mOnVideoChooseListener.onVideoChosen(mData);
            } else {
                ((OnVideoChooseListener) getContext()).onVideoChosen(mData);
            }
        } else if (id == R.id.stream_item_comment) {
            ((OnCommentListener) getContext()).onShowComment(mData, mCategory, mVideoType);
        } else if (id == R.id.stream_item_user_name) {
            ((OnViewProfileListener) getContext()).onViewProfile(mData.getAuthorId());
        } else if (id == R.id.stream_item_more) {
            ((OnMoreListener) getContext()).onMore(mData, mVideoParent);
        } else if (id == R.id.stream_item_likes) {
            like();
        } else if (id == R.id.buy_btn || id == R.id.buy_price) {
            // Buy views get this listener only when the type is for sale, so mVideoType is
            // non-null here.
            if (mVideoType.isForSale()) {
                buy();
            }
        } else {
            // Any other id goes to the Clickclap delegator, for example views it added for
            // emoticons; without a delegator the click is ignored.
            if (sClickclapVideoItemDelegator != null) {
                sClickclapVideoItemDelegator.emoticonClicked(v, getContext(), mData);
            }
        }
    }

    /**
     * Only availability is rechecked here; the own-video and fully-funded cases are blocked
     * through the buttons' enabled state set in setData.
     */
    public void buy() {
        if (!mData.isAvailable()) {
            return;
        }

        // MARKET_SHARE needs no balance check. MARKET_SELL is checked against the game balance,
        // and every other type against the main balance, for the amount paid: the full cost, or
        // a single contribution to a crowd ask.
        if (mVideoType.equals(VideoType.MARKET_SHARE) ||
                (
                    !mVideoType.equals(VideoType.MARKET_SELL) &&
                    BalanceUtil.isAllowedTransaction(AppUser.getInstance().get().getBalance(), getContext(), getBuyCost())
                ) ||
                (
                    mVideoType.equals(VideoType.MARKET_SELL) &&
                    BalanceUtil.isAllowedTransaction(AppUser.getInstance().get().getGameBalanceValue(), getContext(), mData.getCost())
                )
        ) {
            ((OnUpdateVideoListener) getContext())
                    .onVideoPay(mVideoType, mData.getVideoId(), new ButtonStateChangeDisable(), new ButtonStateChangeEnable());
            // A crowd ask's earned total is raised locally right after the payment request, before
            // either button callback has run.
            if (mVideoType.equals(VideoType.CROWD_ASK) || mVideoType.equals(VideoType.CROWD_PET_ASK)) {
                updateCrowdStatus(mData);
            }
        }
    }

    /**
     * Passed to onVideoPay so the host can disable both buy controls, for example while a payment
     * is pending; when it runs is up to the host.
     */
    private class ButtonStateChangeDisable implements Runnable {
        @Override
        public void run() {
            mBuyPriceButtonView.setEnabled(false);
            mBuyPriceView.setEnabled(false);
        }
    }

    /**
     * Recomputes availability rather than just enabling, so a crowd ask filled by the local
     * increment in buy stays disabled.
     */
    private class ButtonStateChangeEnable implements Runnable {
        @Override
        public void run() {
            mBuyPriceButtonView.setEnabled(isBuyButtonAvailable());
            mBuyPriceView.setEnabled(isBuyButtonAvailable());
        }
    }

    public void like() {
        // A liked video (mark 1) is unliked (-1) and loses one like; any other mark becomes a
        // like.
        int newMark = mData.getMyMark() >= 1 ? -1 : 1;
        // Trace: with mark 1 and 7 likes, the new mark is -1 and likes become 6; with mark 0 or -1
        // and 7 likes, the new mark is 1 and likes become 8.
        int newLikesMark = mData.getLikes();

        if (newMark == 1) {
            newLikesMark++;
            mData.setLikes(newLikesMark);
        } else {
            newLikesMark--;
            mData.setLikes(newLikesMark);
        }

        // The new likes count and mark are written to the local provider row of the video before
        // the host is told of the mark.
        ContentValues values = new ContentValues(2);
        values.put("likes", mData.getLikes());
        values.put("my_mark", newMark);
        // The selection is built from the numeric video id with no selection arguments, so it
        // matches only that video's row.
        getContext().getContentResolver().update(ContentDescriptor.Videos.URI, values,
                "video_id = " + mData.getVideoId(), null);
        // The mark is stored on the Video before the icon is redrawn, because displayEmoticon
        // reads it from mData.
        mData.setMyMark(newMark);
        if (sClickclapVideoItemDelegator == null) {
            // Goes through the one-argument setMark, so Bastogram tiers are chosen as if there
            // were 0 likes.
            setMark(newMark);
        } else {
            sClickclapVideoItemDelegator.displayEmoticon(this, mVideoType, mCategory, mData);
        }
        ((OnUpdateVideoListener) getContext()).onVideoMark(mData.getVideoId(), newMark);
    }

    /**
     * Implemented by the host Context, which receives both the video and its parent from setData.
     */
    public interface OnMoreListener {
        void onMore(Video video, Video videoParent);
    }

    public void setOnVideoChooseListener(OnVideoChooseListener listener) {
        mOnVideoChooseListener = listener;
    }

    /**
     * Implemented by the host Context, or supplied directly through setOnVideoChooseListener.
     */
    public interface OnVideoChooseListener {
        void onVideoChosen(Video video);
    }

    public interface OnCommentListener {
        void onShowComment(Video video, Category category, VideoType videoType);
    }

    /**
     * Has no methods; only whether it is set matters, and that switches setMark to the paw tiers.
     */
    public interface BastogramVideoItemDelegator {
    }

    /**
     * emoticonClicked receives clicks that onClick does not match, and displayEmoticon redraws
     * this row's emoticon after a bind or a like.
     */
    public interface ClickclapVideoItemDelegator {
        void emoticonClicked(View v, Context context, Video video);

        void displayEmoticon(VideoItemView videoItemView, VideoType videoType, Category category, Video data);
    }
}
