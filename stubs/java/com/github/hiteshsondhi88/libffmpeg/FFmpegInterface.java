/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the runner interface FFmpegSync implements.
 */
package com.github.hiteshsondhi88.libffmpeg;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.util.Map;

interface FFmpegInterface {

    void loadBinary(FFmpegLoadBinaryResponseHandler ffmpegLoadBinaryResponseHandler) throws FFmpegNotSupportedException;

    void execute(Map<String, String> environmentVars, String[] cmd, FFmpegExecuteResponseHandler ffmpegExecuteResponseHandler);

    void execute(String[] cmd, FFmpegExecuteResponseHandler ffmpegExecuteResponseHandler);

    String getDeviceFFmpegVersion();

    String getLibraryFFmpegVersion();

    boolean isFFmpegCommandRunning();

    boolean killRunningProcesses();

    void setTimeout(long timeout);
}
