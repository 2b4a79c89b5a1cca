/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: its logger, writing to android.util.Log
 * under the tag "FFmpeg"; debug lines only when DEBUG is set.
 */
package com.github.hiteshsondhi88.libffmpeg;

class Log {

    private static final String TAG = "FFmpeg";

    private static boolean sDebug;

    static void setDEBUG(boolean debug) {
        sDebug = debug;
    }

    static void i(Object obj) {
        android.util.Log.i(TAG, String.valueOf(obj));
    }

    static void d(Object obj) {
        if (sDebug) {
            android.util.Log.d(TAG, String.valueOf(obj));
        }
    }
}
