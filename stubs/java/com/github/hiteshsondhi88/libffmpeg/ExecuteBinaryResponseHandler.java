/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: the execute handler that does nothing
 * until a caller overrides it.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
