/*
 * Implements the camera contract with camera2 and a Surface-based MediaRecorder. Opening is
 * asynchronous: initCamera picks a 4:3 video size and asks CameraManager to open the device. The
 * state callback then stores it and calls startPreview, which builds a capture session on the
 * background handler thread. A one-permit semaphore keeps stopCamera from closing a device while
 * an open is still pending. Recording prepares a recorder and rebuilds the session with its
 * surface as a second target. updatePreview, run once the session is configured, sets the
 * repeating request and then starts the recorder. The constructor starts the background thread,
 * and releaseCamera stops it.
 */
package com.mitevex.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraApi21Impl implements CameraApi {
    private static final String TAG = "CameraApi21Impl";
    final CameraManager manager;
    final Context mContext;
    /**
     * Starts as 640x480, and imageWidth is the width bound given to chooseVideoSize. initCamera
     * overwrites both with the chosen size, which then sizes the preview buffer and the recorder.
     */
    int imageWidth = 640;
    int imageHeight = 480;
    /**
     * Must be set through setSurfaceHolder before the camera opens; otherwise startPreview returns
     * early and no session is built.
     */
    private TextureView mTextureView;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * The last preview and recorder surfaces are kept so they can be removed from the reused
     * request builder before new ones are added.
     */
    private Surface mPreviewSurface;
    private Surface mRecorderSurface;
    private CameraDevice mCameraDevice;
    /**
     * Static counter that gives every background thread across instances a distinct name:
     * CameraBackground1, CameraBackground2, and so on.
     */
    private static int sThreadIndex = 1;
    private MediaRecorder mMediaRecorder;
    private boolean mIsFacingCamera;
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * initCamera takes the single permit before opening, and the state callbacks give it back.
     * stopCamera waits for it, so a close cannot overlap an open still in flight.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * These callbacks run on mBackgroundHandler, because that handler is passed to openCamera.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.i("nikitenko2", "onOpened");
            mCameraDevice = cameraDevice;

            // startPreview runs before the permit is returned, so a waiting stopCamera sees the
            // device and builder that this open set up.
            startPreview();
            mCameraOpenCloseLock.release();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.i("nikitenko2", "onDisconnected");
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            Log.i("nikitenko2", "onError");
            // Each failure path releases the permit first, then closes the device and clears the
            // field; logError only logs the code.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            logError(error);
        }
    };

    public CameraApi21Impl(Context context) {
        Log.i("nikitenko2", "CameraApi21Impl");
        mContext = context;
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // Only the constructor starts the thread; releaseCamera stops it and nulls the handler.
        startBackgroundThread();
    }

    @Override
    public void initCamera(boolean isFacingCamera) throws CameraException {
        Log.i("nikitenko2", "initCamera");
        mIsFacingCamera = isFacingCamera;
        boolean locked = false;

        try {
            // the facing camera is the second one in the id list
            String cameraId = manager.getCameraIdList()[isFacingCamera ? 1 : 0];
            // Waits up to 2.5 seconds for a previous open or close to finish; a timeout is wrapped
            // in CameraException like every other failure here.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new Exception("Time out waiting to lock camera opening.");
            }
            locked = true;

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Chooses among the sizes the device can feed to a MediaRecorder, bounded by the
            // current imageWidth.
            Size videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class), imageWidth);

            imageWidth = videoSize.getWidth();
            imageHeight = videoSize.getHeight();

            // Returns at once; the permit stays taken until mStateCallback reports the outcome.
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (Exception exception) {
            Log.e(TAG, "openCamera", exception);
            // no state callback follows a failed call, so the permit is given back here
            if (locked) mCameraOpenCloseLock.release();
            throw new CameraException(exception);
        }
    }

    @Override
    public boolean hasFlash() {
        Log.i("nikitenko2", "hasFlash");
        try {
            // Looks up the camera chosen by the last initCamera, using the same id-list index
            // rule.
            String cameraId = manager.getCameraIdList()[mIsFacingCamera ? 1 : 0];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            // A missing characteristic counts as no flash.
            return available == null ? false : available;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void turnFlash(boolean on) {
        Log.i("nikitenko2", "turnFlash");
        try {
            // Before the first preview the builder is null, and the resulting exception is caught
            // and printed below.
            mPreviewBuilder.set(CaptureRequest.FLASH_MODE, on ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);

            // The change reaches the device only when a session exists; otherwise it waits on the
            // builder for the next repeating request.
            if (mPreviewSession != null) {
                mPreviewSession.setRepeatingRequest(
                        mPreviewBuilder.build(),
                        null,
                        mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCamerasCount() {
        Log.i("nikitenko2", "getCamerasCount");
        try {
            // Any failure to list the cameras is reported as zero cameras.
            return manager.getCameraIdList().length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setCameraFacing(boolean isFacingCamera) throws CameraException {
        Log.i("nikitenko2", "setCameraFacing " + isFacingCamera);
        // stopCamera clears the builder, so the reopened device gets a fresh request builder in
        // startPreview.
        stopCamera();
        initCamera(isFacingCamera);
    }

    @Override
    public void startRecord(File outputFile) throws CameraException {
        Log.i("nikitenko2", "startRecord");
        try {
            // Recording does not start here. startPreview rebuilds the session with the recorder
            // surface, and updatePreview calls start once that session is configured, so this
            // method returns before frames are recorded.
            setUpMediaRecorder(outputFile);

            startPreview();
        } catch (Exception ex) {
            Log.e(TAG, "startRecord", ex);
            // the half set up recorder must not reach a later session
            mMediaRecorder.release();
            mMediaRecorder = null;
            throw new CameraException(ex);
        }
    }

    @Override
    public void stopRecord() {
        Log.i("nikitenko2", "stopRecord");
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException exception) {
                // stopped before the recorder started or got a frame; it is released all the same
                Log.e(TAG, "stopRecord", exception);
            }

            // reset and release run whether or not stop succeeded, and clearing the field makes
            // the next preview session omit the recorder surface.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public void focus() {
        Log.i("nikitenko2", "focus");
        // Without a builder there is no usable session, so the camera is reopened instead of
        // focused; a failure is swallowed, and no focus is attempted on this call.
        if (mPreviewBuilder == null) {
            try {
                setCameraFacing(mIsFacingCamera);
            } catch (CameraException cameraException) {
            }
            return;
        }

        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

        try {
            // the trigger goes out once; the repeating frames keep the auto mode without it
            mPreviewSession.capture(mPreviewBuilder.build(), null, mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            // When the session is rebuilt, setUpCaptureRequestBuilder switches this builder back
            // to continuous video autofocus.
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void stopCamera() {
        Log.i("nikitenko2", "stopCamera");
        try {
            // Blocks until any pending open has reported through mStateCallback.
            mCameraOpenCloseLock.acquire();

            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

            // The session is closed after the device; both fields are cleared so later calls see
            // no session.
            if (mPreviewSession != null) {
                mPreviewSession.close();
                mPreviewSession = null;
            }
        } catch (InterruptedException e) {
        }
        mCameraOpenCloseLock.release();
        // Cleared so the next startPreview creates a builder from the newly opened device instead
        // of reusing one tied to the closed device.
        mPreviewBuilder = null;
    }

    @Override
    public void releaseCamera() {
        Log.i("nikitenko2", "releaseCamera");
        stopCamera();
        // The thread is stopped after the camera is closed, so close-related callbacks can still
        // run on it.
        stopBackgroundThread();
    }

    @Override
    public int getCapturedImageWidth() {
        return imageWidth;
    }

    @Override
    public int getCapturedImageHeight() {
        return imageHeight;
    }

    @Override
    public void setSurfaceHolder(TextureView textureView) {
        Log.i("nikitenko2", "setSurfaceHolder");
        // Only stores the view; the preview starts when the camera reports it is open, or on the
        // next startPreview.
        mTextureView = textureView;
    }

    private void startPreview() {
        Log.i("nikitenko2", "startPreview");
        // Both the view and an open device are needed; this happens when the view arrives after
        // the open or the device is gone.
        if (null == mTextureView || null == mCameraDevice) {
            return;
        }
        try {
            SurfaceTexture texture;
            List<Surface> surfaces = new ArrayList<>();
            if (mPreviewBuilder == null) {
                // TEMPLATE_RECORD is used even for plain preview, so the same builder serves when
                // a recorder surface is added.
                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } else {
                // The builder is reused, so the old preview and recorder surfaces are removed before
                // the new ones are added.
                mPreviewBuilder.removeTarget(mPreviewSurface);
                mPreviewBuilder.removeTarget(mRecorderSurface);
            }
            texture = mTextureView.getSurfaceTexture();
            // The buffer is sized to the chosen video size, so the preview and the recording get
            // frames of the same size.
            texture.setDefaultBufferSize(imageWidth, imageHeight);

            mPreviewSurface = new Surface(texture);

            surfaces.add(mPreviewSurface);
            mPreviewBuilder.addTarget(mPreviewSurface);

            // The recorder surface becomes a target only while a prepared recorder exists, which
            // is between startRecord and stopRecord.
            if (mMediaRecorder != null) {
                mRecorderSurface = mMediaRecorder.getSurface();

                mPreviewBuilder.addTarget(mRecorderSurface);
                surfaces.add(mRecorderSurface);
            }

            // Session creation is asynchronous. onConfigured stores the session and calls
            // updatePreview; on failure only a toast is shown, and mPreviewSession keeps its old
            // value.
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    mPreviewSession = cameraCaptureSession;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                }
            }, mBackgroundHandler);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reuses an existing recorder or creates one. The calls follow MediaRecorder's required order:
     * sources first, then output format, then encoder and size settings and the output file, with
     * prepare last.
     */
    private void setUpMediaRecorder(File outputFile) throws IOException {
        Log.i("nikitenko2", "setUpMediaRecorder");
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // With a SURFACE video source, frames arrive through getSurface, which startPreview reads
        // only after prepare has run.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 10,000,000 bits per second of H.264 at 15 frames per second. The audio is two-channel
        // AAC at 44,100 Hz, also set to 44,100 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(15);
        mMediaRecorder.setVideoSize(imageWidth, imageHeight);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setAudioSamplingRate(44100);
        mMediaRecorder.setAudioChannels(2);
        mMediaRecorder.setAudioEncodingBitRate(44100);

        Uri outputUri = Uri.fromFile(outputFile);
        mMediaRecorder.setOutputFile(outputUri.getPath());

        // подстраиваем камеру под ориентацию
        if (mIsFacingCamera == true) {
            // Hints of 270 for the facing camera and 90 otherwise mark the file's rotation; they
            // do not rotate the frames themselves.
            mMediaRecorder.setOrientationHint(270);
        } else {
            mMediaRecorder.setOrientationHint(90);
        }

        mMediaRecorder.prepare();
    }

    /**
     * Maps a CameraDevice.StateCallback error code to a message and only logs it; nothing is
     * reported to the caller.
     */
    private void logError(int errorNumber) {
        String message;
        switch (errorNumber) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                message = "Camera is already in use.";
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                message = "Max number of cameras are open, close previous cameras first.";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                message = "Camera is disabled, e.g. due to device policies.";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                message = "Camera device has encountered a fatal error, please try again.";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                message = "Camera service has encountered a fatal error, please try again.";
                break;
            default:
                message = "Unknown camera error";
        }

        Log.e(TAG, "logError: " + message);
    }

    /**
     * Returns the first size in array order whose width equals height*4/3 in integer arithmetic
     * and whose width is at most the bound. For example, with choices 1920x1080, 1280x720 and
     * 640x480 and a bound of 640, 1920 is not 1440 and 1280 is not 960, but 640 equals 640, so
     * 640x480 is chosen.
     */
    private static Size chooseVideoSize(Size[] choices, int width) {
        Log.i("nikitenko2", "chooseVideoSize");
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3) {
                if (size.getWidth() <= width) {
                    return size;
                }
            }
        }

        Log.e(TAG, "Couldn't find any suitable video size");
        // When nothing matches, the last offered size is used regardless of ratio or width; an
        // empty array makes this index -1 and throws.
        return choices[choices.length - 1];
    }

    private void updatePreview() {
        Log.i("nikitenko2", "updatePreview");
        if (null == mCameraDevice) {
            return;
        }

        try {
            // Applied to the shared builder each time a session is configured, this replaces any
            // auto focus mode that focus set earlier with continuous video autofocus.
            setUpCaptureRequestBuilder(mPreviewBuilder);

            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
            // The recorder is started only after its surface is part of a running repeating
            // request.
            if (mMediaRecorder != null) {
                mMediaRecorder.start();
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "updatePreview IllegalStateException", exception);
        } catch (CameraAccessException exception) {
            Log.e(TAG, "updatePreview CameraAccessException", exception);
        }
    }

    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        Log.i("nikitenko2", "setUpCaptureRequestBuilder");
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
    }

    private void startBackgroundThread() {
        Log.i("nikitenko2", "startBackgroundThread");
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("CameraBackground" + (sThreadIndex++));
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        Log.i("nikitenko2", "stopBackgroundThread");
        if (mBackgroundThread != null) {
            // quitSafely lets already queued messages finish, and join waits for the thread to end
            // before the fields are cleared.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

}
