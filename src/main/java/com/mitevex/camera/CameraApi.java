/*
 * Defines the camera contract that CameraApi16Impl (legacy Camera API) and CameraApi21Impl
 * (camera2) both implement. A caller opens a camera with initCamera, binds a TextureView for
 * preview, starts and stops recording to a file, and finally calls releaseCamera. Failures that
 * leave the camera unusable surface as the checked CameraException.
 */
package com.mitevex.camera;

import android.view.TextureView;

import java.io.File;

public interface CameraApi {

    boolean hasFlash();

    void turnFlash(boolean on);

    int getCamerasCount();

    void setCameraFacing(boolean isFacingCamera) throws CameraApi.CameraException;

    void startRecord(File outputFile) throws CameraApi.CameraException;

    void stopRecord();

    void focus();

    void initCamera(boolean isFacingCamera) throws CameraApi.CameraException;

    void setSurfaceHolder(TextureView surfaceHolder);

    void releaseCamera();

    /**
     * The captured size is only meaningful after initCamera, because both implementations
     * overwrite it there with the size they chose.
     */
    int getCapturedImageWidth();

    int getCapturedImageHeight();

    /**
     * Thrown when a camera cannot be opened or a recording started; the wrapping constructor keeps
     * the cause.
     */
    class CameraException extends Exception {

        public CameraException() {
            super();
        }

        public CameraException(Throwable throwable) {
            super(throwable);
        }

    }
}
