/*
 * Uploads a locally recorded video queued in the VideosUpload table, registers it with the server,
 * and cleans up afterwards. loadDataFromNetwork reads the queued row and marks it as uploading. It
 * then posts the video and thumbnail as a multipart form to the "/media/" endpoint, or reuses
 * server paths saved by an earlier attempt. Next it runs the avatar and delegate side actions and
 * calls addVideo. Finally it deletes the queue row and the local files and posts the results on
 * the EventBus. On failure the row's status is reset to upload-required, the progress notification
 * is cancelled and the exception is rethrown.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.CountingFileRequestBody;
import com.mitevex.humanetcore.api.requests.user.EditUserInfoRequest;
import com.mitevex.humanetcore.api.response.video.AddVideoResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.UploadingMedia;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.dialogs.ShareDialog;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

public final class VideoUploadRequest extends RetrofitSpiceRequest<UploadingMedia, VideoApiSet> {

    private static final String TAG = "VideoUploadRequest";
    private static final int NOTIFICATION_ID = 2;
    private int mLocalId;
    private int mPetId;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private VideoInfo mVideoInfo;
    /**
     * A static delegate set through init applies to every request instance created afterwards in
     * the process. When it is null, the extra action is skipped.
     */
    private static AdditionalUploadingActionDelegate sAdditionalUploadingActionDelegate;
    private int mAvatarType;

    public static void init(AdditionalUploadingActionDelegate additionalUploadingActionDelegate) {
        sAdditionalUploadingActionDelegate = additionalUploadingActionDelegate;
    }

    /**
     * When petId is non-zero, it is sent as "id_pet" in the addVideo call.
     */
    public VideoUploadRequest(int localId, int petId) {
        this(localId);
        mPetId = petId;
    }

    /**
     * The notification manager and builder are created at construction from the application
     * context, so they exist before any progress is published.
     */
    public VideoUploadRequest(int localId) {
        super(UploadingMedia.class, VideoApiSet.class);
        mLocalId = localId;

        // Sets up the upload progress notification
        Context context = App.getInstance();
        mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Video Upload")
                .setSmallIcon(android.R.drawable.stat_sys_upload);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                com.mitevex.humanetcore.R.mipmap.ic_launcher));
    }

    @Override
    public UploadingMedia loadDataFromNetwork() throws Exception {
        try {
            mVideoInfo = getVideoInfo();

            // A missing row (wrong id, or to_upload no longer 1) yields a null result without
            // changing the status or the notification.
            if (mVideoInfo == null) {
                return null;
            }

            mAvatarType = mVideoInfo.getAvatarType();

            // The status is written only after mVideoInfo is set, because saveVideoData reads its
            // local id.
            changeVideoPostingStatus(VideoInfo.STATUS_UPLOADING);

            UploadingMedia response = uploadVideo();
            // Order matters here. The additional step uses the uploaded thumb, and saveVideo needs
            // both the media and thumb paths from the upload response.
            uploadAdditionalDataForVideo(response);
            AddVideoResponse addVideoResponse = saveVideo(response);
            response.setShortUrl(addVideoResponse.getShortUrl());
            response.setVideoId(addVideoResponse.getVideoId());
            response.setShareType(mVideoInfo.getSmileId() > 0 ? ShareDialog.TYPE_EMOTICON : ShareDialog.TYPE_SHOT);

            // Only plain and pet-avatar uploads post the AddVideoResponse, while the
            // UploadingMedia response is posted for every type.
            if (mAvatarType == VideoInfo.NONE || mAvatarType == VideoInfo.PET_AVATAR) {
                EventBus.getDefault().post(addVideoResponse);
            }

            // The queue row is removed only after addVideo has succeeded. An earlier failure
            // leaves the row for the catch block to re-mark.
            App.getInstance().getContentResolver().delete(ContentDescriptor.VideosUpload.URI, "_id = " + mVideoInfo.getLocalId(), null);
            EventBus.getDefault().post(response);

            // Deleting the local files is best effort: an IOException is swallowed so a finished
            // upload still returns its response. If the video delete fails, the image delete is
            // skipped.
            try {
                FileUtils.forceDelete(new File(mVideoInfo.getVideoPath()));
                FileUtils.forceDelete(new File(mVideoInfo.getImagePath()));
            } catch (IOException e) {
            }
            return response;
        } catch (Exception e) {
            changeVideoPostingStatus(VideoInfo.STATUS_UPLOAD_REQUIRED);
            if (mNotifyManager != null) {
                mNotifyManager.cancel(NOTIFICATION_ID);
            }
            throw e;
        }
    }

    /**
     * For a user avatar with a logged-in user, the uploaded thumb becomes the user's avatar, and
     * the full user info is sent through editUserInfo before the delegate runs.
     */
    private void uploadAdditionalDataForVideo(UploadingMedia dataForUpload) throws Exception {
        if (mAvatarType == VideoInfo.AVATAR && AppUser.getInstance().get() != null) {
            AppUser.getInstance().get().setAvatar(dataForUpload.getThumb());
            getService().editUserInfo(App.API_APP_NAME, EditUserInfoRequest.userInfoToArgsMap(AppUser.getInstance().get()));
        }

        if (sAdditionalUploadingActionDelegate != null) {
            sAdditionalUploadingActionDelegate.additionalAction(mVideoInfo, dataForUpload);
        }
    }

    private void changeVideoPostingStatus(int status) {
        ContentValues values = new ContentValues(1);
        values.put("to_upload", status);
        saveVideoData(values);
    }

    /**
     * Saving the server paths lets a retried request skip the upload step, because uploadVideo
     * checks them first.
     */
    private void saveVideoUploadingData(String uploadedVideo, String uploadedImagePath) {
        ContentValues values = new ContentValues(2);
        values.put("uploaded_video", uploadedVideo);
        values.put("uploaded_image", uploadedImagePath);
        saveVideoData(values);
    }

    /**
     * Updates the queue row by mVideoInfo's local id, so mVideoInfo must be loaded before this is
     * called.
     */
    private void saveVideoData(ContentValues values) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        resolver.update(ContentDescriptor.VideosUpload.URI, values, "_id = " + mVideoInfo.getLocalId(), null);
    }


    private AddVideoResponse saveVideo(UploadingMedia dataForUpload) {
        ArgsMap argsMap = new ArgsMap(true);
        int audioId = 0;
        VideoInfo info = mVideoInfo;

        // The audio id is the index of the first audio directory entry whose name contains the
        // stored audio path. If nothing matches, it stays 0, which is also the index of the first
        // entry.
        if (info.getAudioPath() != null) {
            String[] audioStrings = FilePathHelper.getAudioDirectory().list();

            for (int i = 0; i < audioStrings.length; i++) {
                if (audioStrings[i].contains(info.getAudioPath())) {
                    audioId = i;
                    break;
                }
            }
        }

        float videoLenghtInSeconds = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(info.getVideoPath()).getAbsolutePath());
            // The duration metadata is in milliseconds, so 2500 becomes 2.5 seconds. A reading of
            // exactly 0 is raised to 1, and any exception leaves the length at 0.
            videoLenghtInSeconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            if (videoLenghtInSeconds == 0) {
                videoLenghtInSeconds = 1;
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAvatarType == VideoInfo.AVATAR || mAvatarType == VideoInfo.PET_AVATAR) {
            argsMap.put("avatar", 1);
        }

        if (mPetId != 0){
            argsMap.put("id_pet", mPetId);
        }

        argsMap.put("media", dataForUpload.getMedia());
        argsMap.put("thumb", dataForUpload.getThumb());
        argsMap.put("id_audio", String.valueOf(audioId));
        argsMap.put("id_effect", "0");
        argsMap.put("id_color", "0");
        argsMap.put("length", videoLenghtInSeconds);
        argsMap.put("id_smile", info.getSmileId());
        argsMap.put("id_reply", info.getReplyToVideoId());
        argsMap.put("location_x", info.getLatitude());
        argsMap.put("location_y", info.getLongitude());

        // Plain and pet-avatar videos send their category only when it is non-zero. Any other
        // avatar type sends category 1.
        if (mAvatarType == VideoInfo.NONE || mAvatarType == VideoInfo.PET_AVATAR) {
            if (info.getCategory() != 0) {
                argsMap.put("id_category", info.getCategory());
            }
        } else {
            argsMap.put("id_category", 1);
        }

        if (!TextUtils.isEmpty(info.getTags())) {
            argsMap.put("title", info.getTags());
        }

        if (info.getVideoType() != null) {
            // PET_MY is sent with type 20 in place of its own request param. A null video type
            // falls back to EMOTICON_ALL's param.
            argsMap.put("type", info.getVideoType() == VideoType.PET_MY ? 20 : info.getVideoType().getRequestParam());

            if (info.getVideoType().getAdditionParam() != null) {
                argsMap.put("params", info.getVideoType().getAdditionParam());
            }
        }
        else {
            argsMap.put("type", VideoType.EMOTICON_ALL.getRequestParam());
        }

        if(info.getCost() != 0) {
            argsMap.put("cost", info.getCost());
        }

        Log.d(TAG, "params:" + argsMap.toString());

        return getService().addVideo(App.API_APP_NAME, argsMap);
    }

    private UploadingMedia uploadVideo() throws Exception {
        UploadingMedia response = null;

        // The upload runs only when neither server path has been saved. If either path exists,
        // both saved values are reused as they stand, even when one of them is null.
        if (mVideoInfo.getUploadedVideoPath() == null && mVideoInfo.getUploadedImagePath() == null) {
            File videoFile = new File(mVideoInfo.getVideoPath());
            File imageFile = new File(mVideoInfo.getImagePath());

            Log.i(TAG, "start uploading:" + new Date());
            MediaType TYPE_IMG = MediaType.parse("image/png");
            MediaType TYPE_VID = MediaType.parse("video/mp4");
            OkHttpClient client = new OkHttpClient();
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MultipartBuilder.FORM);
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"thumb\"; filename=\"" + imageFile.getName() + "\""),
                    RequestBody.create(TYPE_IMG, imageFile)
            );

            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + videoFile.getName() + "\""),
                    new CountingFileRequestBody(RequestBody.create(TYPE_VID, videoFile), new CountingFileRequestBody.Listener() {
                        int mLastProgress = -1;

                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // Example: 3,000,000 of 4,000,000 bytes gives 75. Only increases are
                            // published, so repeated or lower readings are dropped.
                            int progress =  (int) (((float) bytesWritten / contentLength) * 100);

                            if (progress != mLastProgress && progress > mLastProgress) {
                                publishProgress(progress);
                                Log.d(TAG, "uploaded:" + progress + "%");
                                mLastProgress = progress;
                            }
                        }
                    })
            );
            RequestBody postBody = builder.build();

            Response res = client.newCall(new Request.Builder().url(App.getInstance().getServerEndpoint() + "/media/").post(postBody).build()).execute();
            String result = IOUtils.toString(res.body().byteStream());
            response = new Gson().fromJson(result, UploadingMedia.class);

            // The server paths are saved to the queue row right after parsing, before any later
            // step can fail.
            saveVideoUploadingData(response.getMedia(), response.getThumb());
            Log.d(TAG, "response:" + result);
        }
        else {
            response = new UploadingMedia();
            response.setMedia(mVideoInfo.getUploadedVideoPath());
            response.setThumb(mVideoInfo.getUploadedImagePath());
        }

        return response;
    }

    @Override
    protected void publishProgress(float progress) {
        super.publishProgress(progress);
        // A value of 100 or more cancels the notification instead of updating it, so reaching full
        // progress clears it.
        if (progress < 100) {
            mBuilder.setProgress(100, (int) progress, false);
            mBuilder.setContentText("Progress: " + progress + "%");
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        else {

            mNotifyManager.cancel(NOTIFICATION_ID);
        }
    }

    private VideoInfo getVideoInfo() {
        // Only a row with to_upload = 1 and this local id qualifies, and the first match is
        // converted into a VideoInfo.
        Cursor cursor = App.getInstance().getContentResolver().query(ContentDescriptor.VideosUpload.URI, null, "to_upload = 1 AND _id=" + mLocalId, null, null);

        VideoInfo videoInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                videoInfo = VideoInfo.fromCursor(cursor);
            }
            cursor.close();
        }

        return videoInfo;
    }

    /**
     * Hook run after the upload and any avatar update. It receives the queued video info and the
     * uploaded media and thumb paths.
     */
    public interface AdditionalUploadingActionDelegate {
        void additionalAction(VideoInfo videoInfo, UploadingMedia uploadingData);
    }
}
