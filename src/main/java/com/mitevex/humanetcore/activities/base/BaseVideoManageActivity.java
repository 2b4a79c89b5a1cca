/*
 * Base activity that turns video item callbacks into screens and server calls: comments, the more
 * dialog, playback, marking and paying for a video, and opening a user profile. Paying builds a
 * PayRunnable that sends the payment request through the activity's SpiceManager. For market sales
 * the payment waits behind a confirmation dialog; for other types it runs at once. Between onStart
 * and onStop the activity is registered on the default EventBus, so an UploadingMedia event posted
 * while it is visible opens a share dialog.
 */
package com.mitevex.humanetcore.activities.base;

import android.content.Context;
import android.widget.Toast;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.GameBalanceValue;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.CommentsActivity;
import com.mitevex.humanetcore.activities.PlayFlowActivity;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.MarkVideoRequest;
import com.mitevex.humanetcore.api.requests.video.PayForVideoRequest;
import com.mitevex.humanetcore.api.response.BaseCoinsResponse;
import com.mitevex.humanetcore.events.OnUpdateVideoListener;
import com.mitevex.humanetcore.fragments.profile.ProfileFragment;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.UploadingMedia;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.views.dialogs.MoreDialog;
import com.mitevex.humanetcore.views.dialogs.ShareDialog;
import com.mitevex.humanetcore.views.dialogs.dialogViews.ConfirmationDialog;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.items.VideoItemView;
import com.octo.android.robospice.SpiceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVideoManageActivity extends BaseActivity
				implements VideoItemView.OnCommentListener, VideoItemView.OnVideoChooseListener,
		                   VideoItemView.OnMoreListener, OnUpdateVideoListener {

	@Override
	public void onShowComment(Video video, Category category, VideoType videoType) {
		CommentsActivity.startNewInstance(this, video, category, videoType);
	}

	@Override
	public void onMore(Video video, Video relatedVideo) {
		new MoreDialog(this, video, relatedVideo).show();
	}

	@Override
	public void onVideoChosen(Video video) {
		PlayFlowActivity.startNewInstance(this, video);
	}

	/**
	 * Market sales hand both runnables to a confirmation dialog, and nothing is sent until the
	 * dialog acts on them. Every other type starts the payment and then runs videoStateRunnable
	 * straight away. The request runs asynchronously, so its result arrives later through
	 * PayRunnable's listener, and runDuringPay runs only then.
	 */
	@Override
	public final void onVideoPay(VideoType videoType, int videoId, Runnable videoStateRunnable, Runnable runDuringPay) {
		PayRunnable runnable = new PayRunnable(videoType, videoId, this, getSpiceManager(), runDuringPay);
		if (videoType == VideoType.MARKET_SELL) {
			showConfirmationDialog(videoStateRunnable, runnable);
		} else {
			runnable.run();
			videoStateRunnable.run();
		}
	}

	@Override
	public void onVideoMark(int videoId, int mark) {
		// The mark is sent with a listener that only logs, so this screen gets no callback on
		// success or failure.
		getSpiceManager().execute(new MarkVideoRequest(videoId, mark), new SimpleRequestListener());
	}

	public void openUserProfile(int userId) {
		startFragment(ProfileFragment.newInstance(userId), true);
	}

	private void showConfirmationDialog(Runnable videoStateRunnable, Runnable payRunnable) {
		ConfirmationDialog dialog = new ConfirmationDialog.Builder().build();
		dialog.setButtonStateRunnable(videoStateRunnable);
		dialog.setPayRunnable(payRunnable);
		// The dialog class's simple name is used as the fragment tag.
		dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
	}

	/**
	 * ThreadMode.MAIN delivers the event on the UI thread, so the dialog can be shown here
	 * whatever thread posted it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UploadingMedia media) {
		ShareDialog.Builder builder = new ShareDialog.Builder()
										.setShareType(media.getShareType())
										.setLink(media.getShortUrl())
										.setGifLink(ShareDialog.getGifUrl(media.getVideoId()))
										.setVideoId(media.getVideoId())
										.setCanBeClosed(true);
		builder.build().show(getSupportFragmentManager(), "ShareDialog");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is paired with unregister in onStop. EventBus rejects a second registration
		// of the same subscriber, so the two calls must stay balanced.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		UiUtil.hideKeyboard(this);
	}

	/**
	 * Carries everything a payment needs so it can be run later, for example by the confirmation
	 * dialog. It holds the activity as mContext to build the toast and track the analytics event.
	 */
	private static class PayRunnable implements Runnable {
		private VideoType mVideoType;
		private int mVideoId;
		private Context mContext;
		private SpiceManager mSpiceManager;
		private Runnable mRunnable;

		public PayRunnable(VideoType videoType, int videoId, Context context, SpiceManager spiceManager, Runnable runnable) {
			mVideoType = videoType;
			mVideoId = videoId;
			mContext = context;
			mSpiceManager = spiceManager;
			mRunnable = runnable;
		}

		@Override
		public void run() {
			mSpiceManager.execute(new PayForVideoRequest(mVideoId), new SimpleRequestListener<BaseCoinsResponse>() {
				@Override
				public void onRequestSuccess(BaseCoinsResponse response) {
					String message = null;
					// Types not listed here leave message null, so no toast is shown, but the
					// balances below are still updated.
					switch (mVideoType) {
						case MARKET_SELL:
							// Math.abs shows the amount without its sign, so a coins change of -30
							// appears as 30.
							message = mContext.getString(R.string.market_sold, String.valueOf(Math.abs(response.getCoinsChange())), App.COINS_CODE);
							break;
						case MARKET_SHARE:
							message = mContext.getString(R.string.market_shared);
							break;
						case CROWD_GIVE:
							message = mContext.getString(R.string.crowd_shared);
							break;
						case CROWD_ASK:
							message = mContext.getString(R.string.crowd_donated, String.valueOf(Math.abs(response.getCoinsChange())), App.COINS_CODE);
							break;
						case CROWD_PET_GIVE:
							message = mContext.getString(R.string.crowd_shared);
							break;
						case CROWD_PET_ASK:
							message = mContext.getString(R.string.crowd_donated, String.valueOf(Math.abs(response.getCoinsChange())), App.COINS_CODE);
							break;
					}
					if (message != null) {
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
					AnalyticsHelper.trackEvent(mContext, "Покупка в маркете");
					// Market sales change the game balance and push it to the GameBalanceValue
					// singleton; every other type changes the regular balance. A balance of 100
					// with a change of -30 becomes 70.
					if(mVideoType.equals(VideoType.MARKET_SELL)){
						AppUser.getInstance().get().setGameBalanceValue(AppUser.getInstance().get().getGameBalanceValue() + response.getCoinsChange());
						GameBalanceValue.getInstance().setBalance(AppUser.getInstance().get().getGameBalanceValue());
					}else{
						AppUser.getInstance().get().setBalance(AppUser.getInstance().get().getBalance() + response.getCoinsChange());
					}
					// The caller's runnable runs last, after the balance is updated, and only on
					// success.
					mRunnable.run();
				}
			});
		}
	}
}
