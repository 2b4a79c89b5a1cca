/*
 * Drives the legacy android.hardware.Camera and MediaRecorder for preview and video capture.
 * initCamera opens the camera and stores it in mCamera, which nearly every other method
 * dereferences, so it must run first. Recording unlocks the camera and hands it to a new
 * MediaRecorder; stopRecord, or a failed prepare, locks it back so preview can continue. Switching
 * cameras releases the open camera and opens the other one. The preview size chosen at open time
 * is also the video size used for recording.
 */
package com.mitevex.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraApi16Impl implements CameraApi {

    private static final String LOG_TAG = CameraApi16Impl.class.getSimpleName();

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Holds 1 for the facing camera and 0 otherwise. It is used as the id for Camera.open and the
     * CamcorderProfile lookups, and it is compared with CAMERA_FACING_FRONT to choose the
     * orientation hint.
     */
    private int mCurrentCameraId;

    /**
     * These start as a 640x640 upper bound. initCamera replaces them with the chosen preview size,
     * and each later initCamera uses that result as its bound, so after 640x480 is picked the next
     * search is limited to 640x480.
     */
    int imageWidth = 640;
    int imageHeight = 640;

    public boolean hasFlash() {
        Log.i("nikitenko", "hasFlash");
        List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();

        // Torch mode is required, not just any flash; a null list of modes counts as no flash.
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnFlash(boolean on) {
        Log.i("nikitenko", "turnFlash");
        Camera.Parameters p = getCameraParameters();

        // Both branches reapply the parameters and call startPreview again after changing the
        // flash mode.
        if (on) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
            mCamera.startPreview();
        } else {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
            mCamera.startPreview();
        }
    }

    public int getCamerasCount() {
        return Camera.getNumberOfCameras();
    }

    public void setCameraFacing(boolean isFacingCamera) throws CameraException {
        Log.i("nikitenko", "setCameraFacing " + isFacingCamera);
        // initCamera opens the camera only once mCamera is null.
        mCurrentCameraId = isFacingCamera ? 1 : 0;
        // Releasing sets mCamera to null, so the next initCamera actually opens the new id instead
        // of reusing the old camera.
        releaseCamera();
        initCamera(isFacingCamera);
    }

    public void startRecord(File outputFile) throws CameraException {
        Log.i("nikitenko", "startRecord");

        // The profile is looked up while the camera is still locked, using the current camera id.
        CamcorderProfile profile = getCameraProfile();
        // The camera must be unlocked before MediaRecorder.setCamera. It is locked again either in
        // the catch block below or in stopRecord.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        // подстраиваем камеру под ориентацию
        if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mMediaRecorder.setOrientationHint(270);
        } else {
            // The 270 and 90 hints match the 90-degree display orientation set in initCamera.
            mMediaRecorder.setOrientationHint(90);
        }

        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile fills in the output format, encoders and bit rates. The following
        // setVideoSize then overrides the profile's frame size with the preview size picked at
        // open time.
        mMediaRecorder.setProfile(profile);
        mMediaRecorder.setVideoSize(imageWidth, imageHeight);

        mMediaRecorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            mMediaRecorder.prepare();
        } catch (IOException exception) {
            exception.printStackTrace();
            // On a failed prepare, the recorder is released and the camera relocked before the
            // exception is thrown, so the preview keeps working and stopRecord finds no recorder.
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
            throw new CameraException(exception);
        }
        mMediaRecorder.start();
    }

    @Override
    public void setSurfaceHolder(TextureView surfaceHolder) {
        Log.i("nikitenko", "setSurfaceHolder");
        if (surfaceHolder != null) {
            try {
                // Attaches the view's texture and then starts the preview. Any exception here is
                // only printed, so the caller gets no failure signal.
                mCamera.setPreviewTexture(surfaceHolder.getSurfaceTexture());
                mCamera.startPreview();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void stopRecord() {
        Log.i("nikitenko", "stopRecord");
        // With no active recorder, only the lock below runs.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The field is cleared even if stop threw, so a broken recorder is never reused.
            mMediaRecorder = null;
        }

        try {
            // Gives the camera back to this process after the recorder is gone; this runs even
            // when no recording was active.
            mCamera.lock();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void focus() {
        Log.i("nikitenko", "focus");
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters != null) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }

        // The result arrives asynchronously; the callback logs it and builds a parameters object
        // with the auto focus mode, if that mode is supported.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.i(LOG_TAG, "focused " + success);
                Camera.Parameters parameters = mCamera.getParameters();
                String focusMode = getFocusMode();
                if (parameters != null && focusMode != null) {
                    parameters.setFocusMode(focusMode);
                }
            }
        });
    }

    public void initCamera(boolean isFacingCamera) throws CameraException {
        Log.i("nikitenko", "initCamera");
        // the camera is opened only if it is not open yet
        if (mCamera == null) {
            try {
                // The id is written here as well as in setCameraFacing, so a direct call also
                // records which camera is open.
                mCurrentCameraId = isFacingCamera ? 1 : 0;
                mCamera = Camera.open(mCurrentCameraId);
            } catch (Exception e) {
                throw new CameraException();
            }
        }

        // The current imageWidth and imageHeight act as the upper bound; see getBestPreviewSize.
        Camera.Size size = getBestPreviewSize(imageWidth, imageHeight, mCamera.getParameters());
        imageWidth = size.width;
        imageHeight = size.height;

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(imageWidth, imageHeight);

        String focusMode = getFocusMode();

        // A null mode means auto focus is unsupported, and the device's default focus mode is left
        // in place.
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        mCamera.setParameters(parameters);

        Log.i(LOG_TAG, "focus: " + mCamera.getParameters().getFocusMode());

        // The preview is rotated 90 degrees for portrait display.
        mCamera.setDisplayOrientation(90);
    }

    public void releaseCamera() {
        Log.i("nikitenko", "releaseCamera");
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Picks the largest-area size that fits within width by height. Candidates are sizes found in
     * both the video and preview lists, or, when that intersection is empty, every preview size.
     * For example, with a 640x640 bound and candidates 1280x720, 640x480 and 352x288, the first is
     * too wide and 640x480 wins on area (307200 against 101376). The result is null when no
     * candidate fits.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizes = new ArrayList<>();

        // the video list may be null
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        if (supportedVideoSizes != null) {
            for (Camera.Size videoSize : supportedVideoSizes) {
                // Each matching preview entry adds the video size once, so a duplicate preview
                // entry adds a duplicate candidate, which does not change the result.
                for (Camera.Size previewSize : supportedPreviewSizes) {
                    if (videoSize.width == previewSize.width && videoSize.height == previewSize.height) {
                        sizes.add(videoSize);
                    }
                }
            }
        }

        if (sizes.size() == 0) {
            sizes = supportedPreviewSizes;
        }

        Camera.Size result = null;

        for (Camera.Size size : sizes) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    // A strictly greater area is required, so between equal areas the earlier size
                    // in the list is kept.
                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Prefers 480p, then CIF, and falls back to QUALITY_HIGH, which is used without a hasProfile
     * check.
     */
    private CamcorderProfile getCameraProfile() {
        Log.i("nikitenko", "getCameraProfile");
        if (CamcorderProfile.hasProfile(mCurrentCameraId, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(mCurrentCameraId, CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(mCurrentCameraId, CamcorderProfile.QUALITY_CIF)) {
            return CamcorderProfile.get(mCurrentCameraId, CamcorderProfile.QUALITY_CIF);
        } else {
            return CamcorderProfile.get(mCurrentCameraId, CamcorderProfile.QUALITY_HIGH);
        }
    }

    /**
     * Returns FOCUS_MODE_AUTO when the open camera supports it, otherwise null; callers treat null
     * as "leave the focus mode alone".
     */
    private String getFocusMode() {
        Log.i("nikitenko", "getFocusMode");
        List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }

        return null;
    }

    @Override
    public int getCapturedImageWidth() {
        return imageWidth;
    }

    @Override
    public int getCapturedImageHeight() {
        return imageHeight;
    }

    private Camera.Parameters getCameraParameters() {
        return mCamera.getParameters();
    }
}
