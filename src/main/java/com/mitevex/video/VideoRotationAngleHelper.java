/*
 * Picks the angle for the video's rotate metadata: 0 on API 23 (Android 6.0) and older, otherwise
 * an angle chosen by device model and camera id.
 */
package com.mitevex.video;

import android.os.Build;

class VideoRotationAngleHelper {
    static int getAngleByPhoneModel(String phoneModel, int cameraID) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return 0;
        }

        int angle;
        // The two listed models give 90 for camera 0 and 270 otherwise. Every other model gets
        // 270.
        switch (phoneModel) {
            case "Nexus 6P":
                angle = (cameraID==0) ? 90: 270;
                break;
            case "Nexus 5X":
                angle = (cameraID==0) ? 90: 270;
                break;
            default:
                angle = 270;
                break;
        }
        return angle;
    }
}
